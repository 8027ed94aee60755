/*
 * Lets the user change their password. It shows the account id in masked form, checks the three
 * inputs locally, and posts a multipart form through ShelfApi. On a zero response code it logs the
 * user out and sends them to the login route. initViews sets up the toolbar and then the widgets,
 * and the user loaded there supplies both the masked label and the id fields of the request.
 */
package cn.sydano.bsmine.activity;

import android.view.View;
import android.widget.TextView;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.scan.ToolbarConfig;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.ClearEditText;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.api.ShelfApi;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import rx.Observable;

@Route(path = "/bsmine/activity/password")
public class PasswordActivity extends BaseActivity {
    private TextView accountText, saveButton;

    private ClearEditText oldPwdInput, newPwdInput, confirmPwdInput;

    /**
     * Loaded once in initWidgets. Its id and web fields go into the change request, so initWidgets
     * must run before any save tap.
     */
    private User user;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password;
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
        config.titleResId = R.string.setting_password;
        config.showBack = true;
        setupToolbar(R.id.password_toolbar, config);
    }

    private void initWidgets() {
        this.user = getUser();

        this.accountText = findViewById(R.id.tv_user_account);
        this.saveButton = findViewById(R.id.tv_pwd_save);
        this.oldPwdInput = findViewById(R.id.clet_old_pwd);
        this.newPwdInput = findViewById(R.id.clet_new_pwd1);
        this.confirmPwdInput = findViewById(R.id.clet_new_pwd2);

        this.accountText.setText(String.format("请为您的账号%s设置新密码",
                StringUtils.maskPhone(this.user.get_sydano_userId_())));

        // Each tap reads and validates all three fields again; nothing is kept between attempts.
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPasswordChange();
            }
        });
    }

    /**
     * Validation stops at the first failing check with one toast, in this order: old blank, new
     * blank, new length, confirmation blank, confirmation length, mismatch. The request is sent
     * only when every check passes.
     */
    private void submitPasswordChange() {
        // Inputs are trimmed, so leading and trailing spaces are neither counted nor sent: "
        // abc123 " becomes "abc123", six characters.
        String oldPwd = this.oldPwdInput.getText().toString().trim();
        String newPwd = this.newPwdInput.getText().toString().trim();
        String rePwd = this.confirmPwdInput.getText().toString().trim();
        if (StringUtils.isBlank(oldPwd)) {
            ToastUtils.showMessage("原密码不能为空");
            return;
        }
        if (StringUtils.isBlank(newPwd)) {
            ToastUtils.showMessage("新密码不能为空");
            return;
        } else {
            // The allowed length is 6 to 20 inclusive, counted in UTF-16 chars: 5 is rejected, 6
            // and 20 pass, and 21 is rejected.
            if (newPwd.length()<6 || newPwd.length()>20){
                ToastUtils.showMessage(String.format("%s为6到20位", "新密码"));
                return;
            }
        }
        if (StringUtils.isBlank(rePwd)) {
            ToastUtils.showMessage("新密码不能为空");
            return;
        } else {
            if (rePwd.length()<6 || rePwd.length()>20){
                ToastUtils.showMessage(String.format("%s为6到20位", "新密码"));
                return;
            }
        }

        // The comparison is done after trimming and is case-sensitive; two values of equal length
        // are not enough.
        if (!newPwd.equals(rePwd)) {
            ToastUtils.showMessage("两次输入不一样");
            return;
        }

        // The form has four fields: the two user fields from the cached user, plus the old and new
        // passwords after trimming.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", this.user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", this.user.get_sydano_web_())
                .addFormDataPart("oldPassword", oldPwd)
                .addFormDataPart("newPassword", newPwd)
                .build();
        Observable observable = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE).changePassword(body);
        ApiFactory.getInstance().setObservable(this, observable, new RxCallback<String>() {
            @Override
            public void onNext(String result) {
                JsonObject json = JsonUtils.parseJson(result);
                // Code 0 means success. Any other code shows msg only when msg is non-blank, and
                // otherwise nothing is shown.
                int code = JsonUtils.getInt(json, "code");
                String message = JsonUtils.getString(json, "msg");

                if (code == 0) {
                    // The id is read and written into the separate "last_user" preferences under
                    // key userId before the "User" preferences are cleared, so it is still
                    // available after the clear.
                    User user = getUser();
                    String last_user = user.get_sydano_userId_();

                    SpUtils.putStringPref("last_user", PasswordActivity.this, "userId", last_user);

                    SpUtils.clearPrefs("User", PasswordActivity.this);

                    // The login route is opened first. Then entries 1 and 0 of the activity stack
                    // are finished, and this activity is finished last.
                    openFragment("/bsapp/guide/login");

                    // Close the two bottom screens so the user lands on the login page only
                    if (cn.sydano.bsbase.core.ActivityStack.getInstance().getStackSize() > 1) {
                        if (cn.sydano.bsbase.core.ActivityStack.getInstance().getActivityAt(1) instanceof BaseActivity) {
                            cn.sydano.bsbase.core.ActivityStack.getInstance().getActivityAt(1).finish();
                        }

                        if (cn.sydano.bsbase.core.ActivityStack.getInstance().getActivityAt(0) instanceof BaseActivity) {
                            cn.sydano.bsbase.core.ActivityStack.getInstance().getActivityAt(0).finish();
                        }
                    }
                    ToastUtils.showMessage("修改成功，请重新登录");
                    finish();
                } else if (StringUtils.isNotBlank(message)) {
                    ToastUtils.showMessage(message);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }
}
