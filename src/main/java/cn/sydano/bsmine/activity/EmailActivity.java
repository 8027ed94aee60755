/*
 * Lets the user edit one of three profile fields: the email, the customer-service phone or the
 * pickup address. The "title" extra picks the field: "邮箱" (email), "客服电话" (customer-service phone)
 * or "取件地址" (pickup address). initToolbar stores that title in titleText, and updateHint uses it
 * to show the current value from the cached user info. When Save is tapped, the trimmed input is
 * checked for that field and posted as a multipart form that also carries the user id and web
 * fields. A response with code 0 returns the new value to the caller and finishes the screen.
 */
package cn.sydano.bsmine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.model.UserInfo;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.ClearEditText;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.api.ShelfApi;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import rx.Observable;

@Route(path = "/bsmine/activity/email")
public class EmailActivity extends BaseActivity {

    /**
     * Cached profile read once in initInputViews; updateHint reads the current email, phone or
     * address from it.
     */
    private UserInfo userInfo;
    private ClearEditText inputView;
    private TextView valueView;
    private TextView saveButton;
    private String oldValue;
    /**
     * Copied from the "title" extra. Both updateHint and the Save click handler switch on it to
     * pick the field.
     */
    private String titleText;
    /**
     * Set only in the email branch of updateHint; submitEmail sends it as the "type" form field.
     */
    private String type;

    /**
     * The bundle must hold a "title" string. The result comes back to the caller's
     * onActivityResult under requestCode, with the extras that finishWithResult adds.
     */
    public static void start(Activity context, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, EmailActivity.class);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_email;
    }

    @Override
    protected void initViews() {
        setStatusBar(true, false, false);
        // Must run before initInputViews, because updateHint and the click handler switch on the
        // titleText set here.
        initToolbar();
        initInputViews();
    }

    private void initToolbar() {
        String title = getIntentExtras().getString("title");
        titleText = title;
        // A blank or missing title leaves the toolbar unset, though titleText still takes the
        // value.
        if (StringUtils.isNotBlank(title)) {
            setupToolbar(true, title, R.id.email_toolbar);
        }
    }

    private void initInputViews() {
        userInfo = getUserInfo();
        inputView = findViewById(R.id.newEmail);
        valueView = findViewById(R.id.Emails);
        oldValue = inputView.getText().toString();
        saveButton = findViewById(R.id.save);
        // Runs after the views are found, because it writes the hint into inputView and the old
        // value into valueView.
        updateHint();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = inputView.getText().toString().trim();
                // Blank input shows the hint as the toast. With the email title that is "请输入新的邮箱"
                // ("enter the new email"), as built in updateHint.
                if (StringUtils.isBlank(value)) {
                    ToastUtils.showMessage(inputView.getHint().toString());
                    return;
                }
                // Any title outside the three cases makes the Save click do nothing.
                switch (titleText) {
                    case "邮箱":
                        submitEmail(value);
                        break;
                    case "客服电话":
                        submitPhone(value);
                        break;
                    case "取件地址":
                        submitAddress(value);
                        break;
                }
            }
        });
    }

    private void updateHint() {
        // The title goes into the hint. For example, "取件地址" gives "请输入新的取件地址" ("enter the new
        // pickup address").
        inputView.setHint(String.format("请输入新的%s", titleText));
        switch (titleText) {
            case "邮箱":
                valueView.setText(userInfo.getEmail());
                type = "2";
                break;
            case "客服电话":
                // Only the phone field gets a numeric keyboard. The email and address fields keep
                // the layout's input type.
                inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
                valueView.setText(userInfo.getTakeExpressPhone());
                break;
            case "取件地址":
                valueView.setText(userInfo.getShortAddress());
                break;
        }
    }

    private void submitEmail(final String email) {
        // Invalid addresses stop here with a toast, so no request is sent.
        if (!StringUtils.isEmail(email)) {
            ToastUtils.showMessage("请输入正确的邮箱地址");
            return;
        }

        User user = getUser();
        // The email goes in the "conment" part, next to the user id, web and "type" parts.
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("conment", email)
                .addFormDataPart("type",type)
                .build();

        ShelfApi api = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE);
        Observable<String> observable = api.updateEmail(requestBody);
        ApiFactory.getInstance().setObservable(this, observable, false, true, new RxCallback<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String jsonString) {
                JsonObject jsonElement = JsonUtils.parseJson(jsonString);
                int code = JsonUtils.getInt(jsonElement, "code");
                String msg = JsonUtils.getString(jsonElement, "msg");
                // On code 0 the screen returns the email under "mail" and finishes. The server's
                // msg is shown as a toast whatever the code.
                if (code == 0) {
                    finishWithResult("mail", email);
                }
                ToastUtils.showMessage(msg);
            }
        });
    }

    private void submitPhone(final String phone) {
        // Only the length is checked: exactly 11 characters passes, so "1380013800" (10
        // characters) is rejected.
        if (phone.length() != 11) {
            ToastUtils.showMessage("请输入正确的手机号码！");
            return;
        }

        User user = getUser();
        UserInfo exinfo = getUserInfo();
        // Only the phone number is sent with the user fields. The address update posts to the same
        // updateUserInfo endpoint.
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("takeExpressPhone",phone)
                .build();

        ShelfApi api = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE);
        Observable<String> observable = api.updateUserInfo(requestBody);
        ApiFactory.getInstance().setObservable(this, observable, false, true, new RxCallback<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                String toString = e.toString();
            }

            @Override
            public void onNext(String jsonString) {
                JsonObject jsonElement = JsonUtils.parseJson(jsonString);
                int code = JsonUtils.getInt(jsonElement, "code");
                String msg = JsonUtils.getString(jsonElement, "msg");
                if (code == 0) {
                    // The caller reads the new number under "takeExpressPhone".
                    finishWithResult("takeExpressPhone", phone);
                }
                ToastUtils.showMessage(msg);
            }
        });
    }

    private void submitAddress(final String value) {
        // Any value longer than 12 characters is rejected before a request is sent.
        if (value.length() > 12) {
            ToastUtils.showMessage("取件地址最长12位");
            return;
        }

        UserInfo exinfo = getUserInfo();
        User user = getUser();
        // Unlike the phone request, this one also sends the cached configId, turned into a string.
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("configId", String.valueOf(exinfo.getConfigId()))
                .addFormDataPart("shortAddress", value)
                .build();

        ShelfApi api = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE);
        Observable<String> observable = api.updateUserInfo(requestBody);
        ApiFactory.getInstance().setObservable(this, observable, true, true, new RxCallback<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String jsonString) {
                JsonObject jsonElement = JsonUtils.parseJson(jsonString);
                int code = JsonUtils.getInt(jsonElement, "code");
                String msg = JsonUtils.getString(jsonElement, "msg");
                if (code == 0) {
                    // The result key is "shortAddr", while the form field sent was "shortAddress".
                    finishWithResult("shortAddr", value);
                }
                ToastUtils.showMessage(msg);
            }
        });
    }

    private void finishWithResult(String key, String value) {
        // The launching intent is reused as the result. The caller gets back the extras it passed,
        // such as "title", plus the new key and value.
        setResult(Activity.RESULT_OK, getIntent().putExtra(key, value));
        finish();
    }
}
