/*
 * Shows the about screen: a toolbar with a back icon and title, the app version read through
 * AppUtils, and a description with a logo and barcode image. initViews sets the status bar, then
 * the toolbar, then the content. The content step writes a default description first, and later
 * branches may overwrite the text and images, so the last branch that matches decides what is
 * shown.
 */
package cn.sydano.bsmine.activity;

import android.widget.ImageView;
import android.widget.TextView;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.scan.ToolbarConfig;
import cn.sydano.bsbase.utils.AppUtils;
import cn.sydano.bsmine.R;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * Registered with ARouter under this path, so other modules can open it by path instead of by
 * class.
 */
@Route(path = "/bsmine/activity/about")
public class AboutActivity extends BaseActivity {

    private TextView versionText;
    private TextView contentView;
    private ImageView logoView;
    private ImageView barCodeView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {
        setStatusBar(true, false, false);
        initToolbar();
        initContent();
    }

    private void initToolbar() {
        ToolbarConfig config = new ToolbarConfig();
        config.backIcon = R.string.iconfont_back;
        config.titleResId = R.string.setting_about;
        config.showBack = true;
        setupToolbar(R.id.about_toolbar, config);
    }

    private void initContent() {

        logoView = findViewById(R.id.imageView2);
        barCodeView = findViewById(R.id.iv_barCode);

        contentView = findViewById(R.id.tv_content);
        versionText = findViewById(R.id.textView5);
        // The label is the prefix 版本号 V followed by the version name, so a version name of 2.1
        // shows as 版本号 V2.1.
        versionText.setText("版本号 V" + AppUtils.getVersionName(versionText.getContext()));

        contentView.setText("　　 快递人是一款末端快件管理软件，快递员、快递末端代收点可以有效地管理快件和批量通知。软件功能中，短信成功率高达98.5%以上，入库识别速度更是高出市面上普通OCR版本35%以上。秉承着服务于快递人的观念，短信首次充值，“充多少送多少”，短信价格低至0.02元/条。客服电话:021-00000000");

        // Constant comparison: this build always shows the branded content below
        if ("示例公司".equals("示例公司")){
            contentView.setText("　　 示例公司是一家为快递物流行业提供综合解决方案的数据公司，利用行业多年的管理经验，以及智慧电商经营理念，为末端网点提供一揽子的解决方案，是快递和电商经营的融合，创造更大的价值。 客服电话:021-00000000");
            logoView.setBackgroundResource(R.mipmap.ic_launcher_fz);
            barCodeView.setBackground(getResources().getDrawable(R.drawable.fz_barcode));
        }

        // Runs after the block above, so when AppUtils.checkLiteralMismatch() returns true, this
        // text, logo and barcode replace the ones set there.
        if (AppUtils.checkLiteralMismatch()){
            contentView.setText("　　 样例公司是一款专为快递终端门店，代收代发点，第三方快递服务站打造的快递收发利器，零投资，能快速抢占终端市场，创造更大的价值。客服电话:021-00000000");
            logoView.setBackgroundResource(R.mipmap.login_hd);
            barCodeView.setBackground(getResources().getDrawable(R.mipmap.hd_barcode));
        }

    }
}
