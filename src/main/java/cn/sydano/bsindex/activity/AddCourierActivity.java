/*
 * Lets the signed-in user add a courier by entering a name and a phone number, either typed or
 * filled by speech recognition, and then posts both as a multipart form. initViews connects the
 * layout views to one shared click listener, which sends the voice icon to startVoiceInput and the
 * submit text to submit. submit checks the input locally and then hands the request to ApiFactory,
 * whose callback clears the fields and reports the server's answer as a toast. Speech resources
 * are released when the activity is destroyed.
 */
package cn.sydano.bsindex.activity;

import android.view.View;
import android.widget.TextView;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.SpeechHelper;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.ClearEditText;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.api.MobileApi;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baidu.tts.bsspeak.BaiduEventManager;
import com.baidu.tts.bsspeak.baiduevent.BaiduEventDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import rx.Observable;

@Route(path = "/bsindex/activity/addcourier")
public class AddCourierActivity extends BaseActivity {
    /**
     * submit reads both fields and clears them after a successful save; phoneEdit is also where
     * voice input is written.
     */
    private ClearEditText nameEdit, phoneEdit;
    private TextView submitButton;
    private IconTextView voiceButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_courier;
    }

    @Override
    protected void initViews() {
        setStatusBar(true, false, false);
        setupToolbar(true, R.string.add_courier, R.id.add_courier_toolbar);
        findViews();
        setListeners();
    }

    private void findViews() {
        submitButton = findViewById(R.id.tv_add_courier_submit);
        nameEdit = findViewById(R.id.clet_add_courier_name);
        phoneEdit = findViewById(R.id.clet_add_courier_userphone);
        voiceButton = findViewById(R.id.ictv_add_courier_voice);
    }

    private void setListeners() {
        submitButton.setOnClickListener(clickListener);
        voiceButton.setOnClickListener(clickListener);
    }

    /**
     * One listener serves both buttons and picks an action by the clicked view's id; a view with
     * any other id does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ictv_add_courier_voice) {
                startVoiceInput();
            } else if (id == R.id.tv_add_courier_submit) {
                submit();
            }
        }
    };

    /**
     * 语音输入
     */
    private void startVoiceInput() {
        // The recognized text replaces the phone field's content rather than being appended, and
        // the name field is never filled by voice.
        BaiduEventManager.getInstance(AddCourierActivity.this, new BaiduEventManager.OnBaiduResult() {
            @Override
            public void onResult(String s) {
                phoneEdit.setText(s);
            }
        }, new BaiduEventDialog(AddCourierActivity.this)).start();
    }

    /**
     * 提交
     */
    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        User user = getUser();
        // Without a signed-in user the method returns silently, before any validation message can
        // appear.
        if (user == null) return;
        if (StringUtils.isBlank(name)) {
            ToastUtils.showMessage("姓名不能为空");
            return;
        }
        if (StringUtils.isBlank(phone)) {
            ToastUtils.showMessage("手机号不能为空");
            return;
        }
        // Only a minimum length is checked: a 10-character input such as "1380013800" is rejected,
        // while any input of 11 or more characters passes, digits or not.
        if (phone.length() < 11) {
            ToastUtils.showMessage("手机号不合法");
            return;
        }
        // Besides the entered values, the form carries the user's two identification fields taken
        // from the User object.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("username", name)
                .addFormDataPart("usermobile", phone).build();
        Observable observable = ApiFactory.getInstance().createApi(MobileApi.class, Defaults.STRING_TYPE).saveStaffs(body);
        // The error and completion callbacks below do nothing, so after a failed request the
        // fields keep what was typed.
        ApiFactory.getInstance().setObservable(this, observable, true, true, new RxCallback<String>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(String s) {
                JsonObject object = JsonUtils.parseJson(s);
                int code = JsonUtils.getInt(object, "code");
                String info = JsonUtils.getString(object, "msg");
                // On code 0 both fields are cleared so the next courier can be entered straight
                // away.
                if (code == 0) {
                    nameEdit.setText("");
                    phoneEdit.setText("");
                    JsonArray expInfo = object.getAsJsonArray("expInfo");
                    // The success toast is chosen in this order: the first expInfo entry's reason;
                    // the fixed "added successfully" text if that reason is blank; and, when
                    // expInfo is missing or empty, msg, or no toast at all if msg is blank.
                    if (expInfo != null && expInfo.size() > 0) {
                        String text = JsonUtils.getStringFromElement(expInfo.get(0), "reason");
                        ToastUtils.showMessage(StringUtils.isBlank(text) ? "新增成功" : text);
                    } else if (StringUtils.isNotBlank(info)) {
                        ToastUtils.showMessage(info);
                    }
                } else {
                    // A non-zero code keeps the entered values for correction and shows msg only
                    // when it is not blank.
                    if (StringUtils.isNotBlank(info)) ToastUtils.showMessage(info);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base class teardown and releases whatever the speech helper still holds
        // for voice input.
        SpeechHelper.releaseAll();
    }
}
