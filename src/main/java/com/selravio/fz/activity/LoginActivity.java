/*
 * Shows the login form unless a stored user exists; in that case it goes straight to the main tab
 * screen and closes. A tap on the login button posts the account and password as a multipart form
 * to MobileApi.login. A reply with code 0 has its data object turned into a User and written to
 * the "User" preferences with a login flag before the main tab opens. Any other code only shows
 * the reply's msg.
 */
package com.selravio.fz.activity;

import android.view.View;
import android.widget.EditText;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsindex.api.MobileApi;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selravio.fz.R;

import okhttp3.MultipartBody;

/**
 * The shop's login; a stored user goes straight on to the main tab screen.
 */
@Route(path = "/bsapp/guide/login")
public class LoginActivity extends BaseActivity {
    /**
     * Both fields stay null when a stored user skips the form, so login() relies on initViews
     * having built it.
     */
    private EditText accountView;
    private EditText passwordView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        if (getUser() != null) {
            openMainTab();
            return;
        }
        accountView = findViewById(R.id.et_login_account);
        passwordView = findViewById(R.id.et_login_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // Only the account is trimmed; spaces in the password are sent as typed.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", accountView.getText().toString().trim())
                .addFormDataPart("password", passwordView.getText().toString())
                .build();
        ApiFactory.getInstance().setObservable(this,
                ApiFactory.getInstance().createApi(MobileApi.class, Defaults.STRING_TYPE).login(body),
                new RxCallback<String>() {
                    @Override
                    public void onNext(String result) {
                        JsonObject json = JsonUtils.parseJson(result);
                        // A non-zero code stops here, so nothing is saved and the screen stays
                        // open.
                        if (JsonUtils.getInt(json, "code") != 0) {
                            ToastUtils.showMessage(JsonUtils.getString(json, "msg"));
                            return;
                        }
                        User user = new Gson().fromJson(JsonUtils.getJsonObject(json, "data"), User.class);
                        // The user is saved before the login flag, and both are saved before the
                        // main tab opens.
                        SpUtils.putObjectPref("User", LoginActivity.this, "userInfo", User.class, user);
                        SpUtils.putPref("User", LoginActivity.this, "login", true);
                        openMainTab();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void openMainTab() {
        openFragment("/bsapp/activity/maintab");
        // finish() takes the login screen off the back stack, so Back from the main tab does not
        // return to it.
        finish();
    }
}
