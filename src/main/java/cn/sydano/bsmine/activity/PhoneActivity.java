/*
 * Sets up the phone-number settings screen: a toolbar with a back button, and an input field with
 * a custom background. No request is made here, and no input is read after setup.
 */
package cn.sydano.bsmine.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import android.widget.TextView;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.scan.ToolbarConfig;
import cn.sydano.bsmine.R;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/bsmine/activity/phone")
public class PhoneActivity extends BaseActivity {
    private EditText phoneInput;
    private TextView phoneText;
    private String originalPhone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone;
    }

    @Override
    protected void initViews() {
        setStatusBar(true, false, false);
        initToolbar();
        initWidgets();
    }

    private void initToolbar() {
        ToolbarConfig config = new ToolbarConfig();
        config.backIcon = R.string.iconfont_back;
        config.titleResId = R.string.setting_phone;
        config.showBack = true;
        setupToolbar(R.id.phone_toolbar, config);
    }

    private void initWidgets() {
        phoneInput = findViewById(R.id.newPhone);
        phoneText = findViewById(R.id.phone);
        // Captured once at setup, so it holds whatever text the layout gives the field before the
        // user types.
        originalPhone = phoneInput.getText().toString();

        // Replaces the field's default background with a transparent fill (alpha 00) and a 2-pixel
        // opaque light-grey border. The hint text uses the same grey.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#00ffffff"));
        drawable.setStroke(2, 0xffcccccc);
        phoneInput.setBackground(drawable);
        phoneInput.setHintTextColor(0xffcccccc);
    }
}
