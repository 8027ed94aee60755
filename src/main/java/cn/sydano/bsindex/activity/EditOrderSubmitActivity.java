/*
 * Lets the user correct one order's waybill number, recipient phone and courier company, then
 * sends the changes back. initViews reads the order fields from the extras, fills the views, and
 * registers a scan callback with FullScreenScanActivity that writes scanned text into the waybill
 * field; onDestroy clears that callback and releases speech resources. A single click listener
 * routes voice input, scanning, the company picker and submit. submit checks the inputs, posts
 * them together with values kept from the extras, and closes the screen when the server reports
 * code 0.
 */
package cn.sydano.bsindex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalviza.zbar.core.ScanCallback;
import cn.dalviza.zbar.scan.FullScreenScanActivity;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.LogUtils;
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
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import rx.Observable;

@Route(path = "/bsindex/activity/editordersubmit")
public class EditOrderSubmitActivity extends BaseIndexActivity {
    /**
     * Compared with the incoming request code in onActivityResult.
     */
    private final int requestCode = 1;
    private ClearEditText phoneEdit, expCodeEdit;
    /**
     * Set once from the extras: expId and shelfCode are sent unchanged on submit, while expCode
     * and expressId only supply the starting values of the editable views.
     */
    private String expCode, expId, expressId, shelfCode, userPhone, expressName;
    private LinearLayout expandLayout;
    /**
     * expressIdView is created in code rather than found in the layout; it holds the selected
     * company id as text, is given to showExpressPicker along with the name view, and is read back
     * by submit.
     */
    private TextView expressNameView, shelfCodeView, expressIdView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_order_submit;
    }

    @Override
    protected void initViews() {
        setStatusBar(true, false, false);
        setupToolbar(true, R.string.edit_order_submit, R.id.edit_order_submit_toolbar);
        readExtras();
        findViews();
        fillViews();
        // From here until onDestroy clears it, a scan started from this screen reports into this
        // instance.
        startScan();
    }

    private void findViews() {
        phoneEdit = findViewById(R.id.clet_editorder_phone);
        expCodeEdit = findViewById(R.id.clet_editorder_expcode);
        IconTextView voiceButton = findViewById(R.id.ictv_voice);
        IconTextView scanButton = findViewById(R.id.ictv_order_scan);
        TextView submit = findViewById(R.id.tv_order_submit);
        expressNameView = findViewById(R.id.tv_order_express_name);
        shelfCodeView = findViewById(R.id.tv_order_shelf_code);
        expandLayout = findViewById(R.id.ll_editorder_exp);
        expressIdView = new TextView(this);
        voiceButton.setOnClickListener(clickListener);
        submit.setOnClickListener(clickListener);
        scanButton.setOnClickListener(clickListener);
        expandLayout.setOnClickListener(clickListener);
    }

    private void readExtras() {
        Bundle bundle = getIntentExtras();
        if (bundle != null) {
            expCode = bundle.getString("expcode");
            expId = bundle.getString("expId");
            expressId = bundle.getString("expressId");
            shelfCode = bundle.getString("shelfCode");
            userPhone = bundle.getString("userPhone");
            expressName = bundle.getString("expname");
        }
    }

    private void fillViews() {
        expressNameView.setText(expressName);
        // The pickup code is shown after a fixed label prefix.
        shelfCodeView.setText("取件码：" + shelfCode);
        expCodeEdit.setText(expCode);
        expressIdView.setText(expressId);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ictv_voice) {
                startVoice();
            } else if (id == R.id.tv_order_submit) {
                submit();
            } else if (id == R.id.ictv_order_scan) {
                // Type 8 is the same value the scan callback checks, so this screen ignores
                // results of any other type.
                startFullScreenScan(EditOrderSubmitActivity.this, 8);
            } else if (id == R.id.ll_editorder_exp) {
                // The picker receives the name view, the id holder and the row itself, so one
                // choice updates both the visible name and the id that submit sends.
                showExpressPicker(expressNameView, expressIdView, expandLayout, true);
            }
        }
    };

    private void startVoice() {
        BaiduEventManager.getInstance(EditOrderSubmitActivity.this, new BaiduEventManager.OnBaiduResult() {
            @Override
            public void onResult(String s) {
                // Recognized speech replaces the phone field's text.
                phoneEdit.setText(s);
            }
        }, new BaiduEventDialog(EditOrderSubmitActivity.this)).start();
    }

    private void submit() {
        User user = getUser();
        if (user == null) return;
        String telPhone = phoneEdit.getText().toString().trim();
        // Reads the edited waybill number into a local variable that shadows the field of the same
        // name.
        String expCode = expCodeEdit.getText().toString().trim();
        String expTypeId = expressIdView.getText().toString().trim();
        // Checks run in order: waybill present, phone present, phone format. The first failure
        // shows its message and stops the submit.
        if (StringUtils.isBlank(expCode)) {
            ToastUtils.showMessage("请输入面单号");
            return;
        }
        if (StringUtils.isBlank(telPhone)) {
            ToastUtils.showMessage("请输入手机号");
            return;
        }
        // Unlike the courier screen's length check, the phone format here is judged by
        // StringUtils.isMobilePhone.
        if (!StringUtils.isMobilePhone(telPhone)) {
            ToastUtils.showMessage("手机号不合法");
            return;
        }
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("expId", expId)
                .addFormDataPart("telPhone", telPhone)
                .addFormDataPart("expCode", expCode)
                .addFormDataPart("shelfCode", shelfCode)
                .addFormDataPart("expTypeId", expTypeId).build();
        Observable observable = ApiFactory.getInstance().createApi(MobileApi.class, Defaults.STRING_TYPE).completeApk8(body);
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
                // On code 0 the screen closes and EditOrderListActivity reloads page 1 when it
                // resumes; msg is shown as a toast whatever the code.
                if (code == 0) finish();
                ToastUtils.showMessage(info);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 get this handling; all results still reach the base
        // class first.
        if (this.requestCode == requestCode) {
            LogUtils.debug("harlan", "onActivityResult>>");
            try {
                SharedPreferences prefs = getSharedPreferences("com.iflytek.setting", MODE_PRIVATE);
                String preUrl = prefs.getString("url_preference", "");
                String domain = prefs.getString("url_edit", "");
                LogUtils.debug("harlan", "onActivityResult>>domain = " + domain);
                String serverUrl = TextUtils.isEmpty(domain) ? preUrl : "http://" + domain + "/msp.do";
                LogUtils.debug("harlan", "onActivityResult>>server_url = " + serverUrl);
                // Speech is shut down, then the current thread sleeps for 40 ms; any exception in
                // this block ends in the "reset url failed" toast.
                SpeechHelper.shutdown();
                new Thread();
                Thread.sleep(40);
            } catch (Exception e) {
                ToastUtils.showMessage("reset url failed");
            }
        }
    }

    private void startScan() {
        FullScreenScanActivity.setScanCallback(new ScanCallback() {
            @Override
            public void onScanResult(String result, Bitmap bitmap, int type) {
                // Only results of type 8 are used; a blank result counts as a cancelled scan and
                // leaves the waybill field unchanged.
                if (type == 8) {
                    if (StringUtils.isBlank(result)) {
                        ToastUtils.showMessage("取消扫描");
                    } else {
                        expCodeEdit.setText(result);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpeechHelper.releaseAll();
        // Clearing the callback registered in startScan stops later scans from writing into this
        // destroyed activity's views.
        FullScreenScanActivity.setScanCallback(null);
    }

}
