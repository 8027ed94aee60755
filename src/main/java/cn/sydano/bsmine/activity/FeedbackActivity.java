/*
 * Sets up the feedback screen: a text box with a thin black border on a clear background, plus a
 * toolbar with a back button and title. It also keeps a click listener that asks for confirmation
 * and then logs the user out. Confirming clears the stored "User" preferences, opens the login
 * route and finishes this screen.
 */
package cn.sydano.bsmine.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.scan.ToolbarConfig;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.weight.CommomDialog;
import cn.sydano.bsmine.R;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/bsmine/activity/feedback")
public class FeedbackActivity extends BaseActivity {

    private EditText contentEdit;
    private TextView submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        setStatusBar(true, false, false);
        initEditText();
        initToolbar();
    }

    private void initEditText() {
        contentEdit = findViewById(R.id.content);
        submitButton = findViewById(R.id.submit);
        GradientDrawable drawable = new GradientDrawable();
        // An alpha of 00 makes the fill fully transparent, so only the 2-pixel black stroke drawn
        // around the box shows.
        drawable.setColor(Color.parseColor("#00ffffff"));
        drawable.setStroke(2, Color.BLACK);
        contentEdit.setBackground(drawable);
        contentEdit.setHintTextColor(Color.GRAY);
    }

    private void initToolbar() {
        ToolbarConfig config = new ToolbarConfig();
        config.backIcon = R.string.iconfont_back;
        config.titleResId = R.string.setting_feedback;
        config.showBack = true;
        setupToolbar(R.id.feedback_toolbar, config);
    }

    /**
     * Confirming clears every pref in the "User" file, then opens the login route and closes this
     * screen. Cancelling only dismisses the dialog.
     */
    View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new CommomDialog(FeedbackActivity.this, R.style.dialog, "确定退出系统吗", new CommomDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    if (confirm) {
                        SpUtils.clearPrefs("User", FeedbackActivity.this);
                        openFragment("/bsapp/guide/login");
                        finish();
                    }
                    dialog.dismiss();
                }
            }).setTitle("提示").show();
        }
    };


}
