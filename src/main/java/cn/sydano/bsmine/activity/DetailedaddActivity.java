/*
 * Detailed-address screen. It sets up a back-button toolbar and styles the address input with a
 * bordered transparent background and a light-gray hint. Tapping the address icon opens the Baidu
 * location screen.
 */
package cn.sydano.bsmine.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.scan.ToolbarConfig;
import cn.sydano.bsmine.R;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * 详细地址
 */
@Route(path = "/bsmine/activity/detailedadd")
public class DetailedaddActivity extends BaseActivity {
    private ImageView addressIcon;
    private EditText addressInput;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_detailedadd;
    }

    @Override
    protected void initViews() {
        setStatusBar(true, false, false);
        initToolbar();
        bindViews();
    }
    private void initToolbar(){
        ToolbarConfig config = new ToolbarConfig();
        config.backIcon = R.string.iconfont_back;
        config.titleResId = R.string.setting_detailAdd;
        config.showBack=true;
        setupToolbar(R.id.details_toolbar, config);
    }
    private  void bindViews(){
        addressInput=findViewById(R.id.input_address);
        addressIcon=findViewById(R.id.AdressIcon);
        addressIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the route declared on BaidulocationActivity, so the two route strings must
                // stay identical.
                openFragment("/bsmine/activity/baidulocation");
            }
        });
        // Replaces the input's default background. Alpha 00 in #00ffffff makes the fill
        // transparent, so only the 2-pixel light-gray stroke is visible.
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setColor(Color.parseColor("#00ffffff")); //背景颜色
        myGrad.setStroke(2, Color.LTGRAY);  //设置边框 宽度，颜色( 按照需求设置 )
        addressInput.setBackground(myGrad);
        addressInput.setHintTextColor(Color.LTGRAY);
    }

}
