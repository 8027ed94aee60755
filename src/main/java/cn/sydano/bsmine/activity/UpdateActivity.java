/*
 * Screen that shows the activity_update layout with the shared status bar setup and nothing more.
 */
package cn.sydano.bsmine.activity;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsmine.R;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/bsmine/activity/update")
public class UpdateActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_update;
    }

    @Override
    protected void initViews() {
        setStatusBar(true,false,false);
    }
}
