/*
 * Screen reached by the route /bsmine/activity/baidulocation. It only sets the status bar and a
 * toolbar with a back icon and the setting_baidu title over its layout.
 */
package cn.sydano.bsmine.activity;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.scan.ToolbarConfig;
import cn.sydano.bsmine.R;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/bsmine/activity/baidulocation")
public class BaidulocationActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_baidulocation;
    }

    @Override
    protected void initViews() {
         initToolbar();
    }
    private void initToolbar(){
        // The status bar is set inside initToolbar here, before the toolbar config is applied.
        setStatusBar(true, false, false);
        ToolbarConfig config = new ToolbarConfig();
        config.backIcon = R.string.iconfont_back;
        config.titleResId = R.string.setting_baidu;
        config.showBack=true;
        setupToolbar(R.id.baidu_toolbar, config);
    }
}
