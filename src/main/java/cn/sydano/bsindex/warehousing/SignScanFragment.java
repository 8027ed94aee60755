/*
 * Takes a waybill code, typed in or read by an embedded scanner, and posts it to one of three
 * server actions picked by the type string given to the constructor: "signscanfragment" sends an
 * outbound sign, "refund" sends a return with a chosen rejection reason, and "retention" sends a
 * retention. initViews binds the views, registers a cached ScanFragment child and then wires the
 * listeners, in that order. The inherited scanFragment is shared by the scan callback, the
 * lifecycle forwards and the network callbacks, which call its onStart() so scanning resumes after
 * a request ends. The submit button and a scan result both lead into the same submit methods, but
 * only the button path checks the code's length first.
 */
package cn.sydano.bsindex.warehousing;

import android.annotation.SuppressLint;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalviza.zbar.core.ScanCallback;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.core.NavFragment;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.BackReasonResp;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.scan.ScanFragment;
import cn.sydano.bsbase.utils.BackReasonHelper;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.SpeechHelper;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.ClearEditText;
import cn.sydano.bsbase.weight.PopupSpinnerWindow;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.activity.ScanActivity;
import cn.sydano.bsindex.api.MobileApi;

import com.baidu.tts.bsspeak.BaiduSpeakUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import rx.Observable;

public class SignScanFragment extends NavFragment {

    private View rootView;
    private TextView submitButton;
    private ClearEditText expCodeInput;
    private LinearLayout scanCompLayout;
    private TextView submitTextView;
    private ScanActivity activity;
    /**
     * Mode key compared with "signscanfragment", "refund" and "retention"; it is set only by the
     * one-argument constructor.
     */
    private String fragmentType;
    private String tag2;

    private ClearEditText backReasonInput;   //拒收原因选择框
    private LinearLayout backReasonLayout;  //拒收原因选择器
    /**
     * Replaced as a whole when the reason list loads and empty until then; submitRefund sends
     * nothing while it is empty.
     */
    List<BackReasonResp.BackReasonInfo> backReasons = new ArrayList<>();
    /**
     * Index into backReasons, reset to 0 on each load and set by the picker; submitRefund reads
     * the id at this index.
     */
    int selectedReasonIndex = 0;  //选择第几个拒收原因


    /**
     * The annotation silences the lint check on fragment constructors that take arguments; type
     * decides the mode used by bindViews, the submit button and the scan callback.
     */
    @SuppressLint("ValidFragment")
    public SignScanFragment(String type) {
        this.fragmentType = type;
    }
    public SignScanFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sign_scan;
    }

    @Override
    public void initViews() {
        // getView() must already return the inflated layout here, because bindViews looks up every
        // view under rootView.
        rootView = getView();
        activity = (ScanActivity) getActivity();
        bindViews();
        initComponents();
        setupListeners();
    }

    /**
     * Writes tag2, which is a different field from the tag used by the Log calls in this class.
     */
    public void setTag(String tag) {
        this.tag2 = tag;

    }


    private void bindViews() {
        submitButton = (TextView) rootView.findViewById(R.id.tv_order_sign_submit);
        expCodeInput = (ClearEditText) rootView.findViewById(R.id.clet_order_sign_expCode);

        scanCompLayout = (LinearLayout) rootView.findViewById(R.id.ll_sign_scan_comp);
        // Same id as submitButton, so both fields hold the same view; the click listener is
        // attached through this one.
        submitTextView = (TextView) rootView.findViewById(R.id.tv_order_sign_submit);

        //拒收原因选择
        backReasonLayout = (LinearLayout) rootView.findViewById(R.id.ll_back_reason);
        backReasonInput = (ClearEditText) rootView.findViewById(R.id.clet_order_back_reason);

        // Only refund mode shows the reason row and asks for reasons; in the other modes the row
        // is hidden and backReasons stays empty.
        if (fragmentType.equals("refund")) {
            backReasonLayout.setVisibility(View.VISIBLE);
            BackReasonHelper helper = new BackReasonHelper();
            helper.requestBackReasons();  //请求拒收原因
            helper.setCallback(new BackReasonHelper.BackReasonCallback() {
                @Override
                public void onBackReasonsLoaded(List<BackReasonResp.BackReasonInfo> reasons) {
                    Log.e(tag, "data:" + reasons.toString());
                    backReasons = reasons;
                    selectedReasonIndex = 0;  //不选择时，默认是第一个
                    // An empty list shows empty text; otherwise the first reason is shown,
                    // matching index 0, so a refund sent without opening the picker uses the first
                    // loaded reason.
                    String backReason = backReasons.isEmpty() ? "" : backReasons.get(selectedReasonIndex).getReason();

                    backReasonInput.setText(backReason);  //显示拒收原因
                }
            });
        }else {
            backReasonLayout.setVisibility(View.GONE);

        }
    }

    /**
     * One listener serves both the reason field, which opens the picker, and the submit button,
     * which validates and submits.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.clet_order_back_reason) {
                showReasonPicker();
            } else if (id == R.id.tv_order_sign_submit) {
                // With a blank type, a tap on submit does nothing at all.
                if (!StringUtils.isBlank(fragmentType)) {
                    String expCode = expCodeInput.getText().toString().trim();
                    if (StringUtils.isBlank(expCode)) {
                        ToastUtils.showError("面单号不能为空");
                        return;
                    }
                    int expCodeLength = expCode.length();
                    // The length is measured after trim, e.g. "  1234567  " trims to 7 characters
                    // and passes, while "123456" is rejected with an error toast.
                    if (expCodeLength < 7 || expCodeLength > 30) {
                        ToastUtils.showError("请输入正确的面单号");
                        return;
                    }
                    // A non-blank type that matches none of the three cases passes validation but
                    // sends nothing.
                    switch (fragmentType) {
                        case "signscanfragment":  //出库
                            submitSign(expCode);
                            break;
                        case "refund":
                            submitRefund(expCode);
                            break;
                        case "retention":
                            submitRetention(expCode);
                            break;
                    }
                }
            }
        }
    };

    private void showReasonPicker() {
        // Reason texts are copied in list order, so a position chosen in the popup is also the
        // index of the same entry in backReasons.
        ArrayList<String> reasons = new ArrayList<>();
        for (int i = 0; i < backReasons.size(); i++) {
            reasons.add(backReasons.get(i).getReason());
        }

        PopupSpinnerWindow popupSpinnerWindow = new PopupSpinnerWindow(activity);
        popupSpinnerWindow.show(backReasonLayout, reasons);
        popupSpinnerWindow.setOnItemSelectedListenter(new PopupSpinnerWindow.OnItemSelectedListenter() {
            @Override
            public void onItemSelected(View view, int position) {
                selectedReasonIndex = position;
                // Works only because the popup items were built from backReasons in the same
                // order; the id for the refund is read later through this index.
                String backReason = backReasons.get(selectedReasonIndex).getReason();
                backReasonInput.setText(backReason);  //显示拒收原因

            }
        });
    }

    private void initComponents() {
        // addPage and then commitPages gives the keys of the cached pages. bindComponents must run
        // before setupListeners, because that is where scanFragment gets set.
        addPage(ScanFragment.class, R.id.ll_sign_scan_comp);
        bindComponents(commitPages());
    }

    /**
     * Runs after initComponents, so scanFragment has been set by bindComponents before it is used
     * here.
     */
    private void setupListeners() {
        //scanFragment 是基类NavFragment的变量
        scanFragment.setRequestCode(4);
        scanFragment.setScanCallback(scanCallback);
        submitTextView.setOnClickListener(clickListener);
        backReasonInput.setOnClickListener(clickListener);
    }

    /**
     * Only cached objects that are ScanFragment instances are kept; other pages are skipped, and
     * if none match, scanFragment keeps the value it had before.
     */
    private void bindComponents(List<String> components) {
        for (String key : components) {
            Object obj = getCached(key);  //缓存信息
            if (obj instanceof ScanFragment) {
                // If more than one ScanFragment is cached, the last one found becomes scanFragment.
                scanFragment = (ScanFragment) obj;
            }
        }
    }

    /**
     * Posts the user id, the web field and the single code as "expCodes" in a multipart form to
     * signFlagFz; the scanner is restarted in onNext and onError, not in onComplete.
     */
    private void submitSign(String expCode) {
        User user = activity.getUser();
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("expCodes", expCode)
                .build();
        Observable<String> observable = ApiFactory.getInstance()
                .createApi(MobileApi.class, Defaults.STRING_TYPE)
                .signFlagFz(requestBody);
        ApiFactory.getInstance().setObservable(activity, observable, true, true, new RxCallback<String>() {

            @Override
            public void onNext(String response) {
                // The scanner is restarted before the response is parsed, so scanning resumes
                // whatever the result.
                scanFragment.onStart();
                Log.e(tag, "s " + response);
                JsonObject jsonObject = JsonUtils.parseJson(response);
                int code = JsonUtils.getInt(jsonObject, "code");
                String msg = JsonUtils.getString(jsonObject, "msg");
                Log.e(tag, "msg " + msg);
                // A top-level code of 0 means the request was accepted; the per-code result is in
                // the first expInfo entry, since one code is sent. Any other code shows msg if
                // present and plays the error sound.
                if (code == 0) {
                    JsonArray expInfo = JsonUtils.getJsonArray(jsonObject, "expInfo");
                    if (expInfo != null && expInfo.size() >= 1) {
                        int itemCode = JsonUtils.getInt(expInfo.get(0).getAsJsonObject(), "code");
                        String reason = JsonUtils.getString(expInfo.get(0).getAsJsonObject(), "reason");
                        if (itemCode == 0) {
                            Log.e(tag, "itemCode " + itemCode);
                            // The input is cleared on every item success, but the speech and toast
                            // happen only when msg is not blank.
                            expCodeInput.setText("");
                            if (StringUtils.isNotBlank(msg)) {
                                BaiduSpeakUtils.getInstance(activity).bsSpeak("出库成功");
                                ToastUtils.showMessage(msg);
                                Log.e(tag, "msg1 " + msg);

                            }
                        } else {
                            // An item failure shows the per-item reason and keeps the code in the
                            // input so it can be resent.
                            ToastUtils.showError(reason);
                            Log.e(tag, "reason " + reason);
                        }
                    }
                } else {
                    Log.e(tag, "code " + code);
                    if (StringUtils.isNotBlank(msg)) {
                        ToastUtils.showMessage(msg);
                    }
                    SpeechHelper.playSound(R.string.error);
                }
                return;
            }

            @Override
            public void onError(Throwable e) {
                scanFragment.onStart();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends a "data" field holding a JSON array with one object; expId, staffId and reason go as
     * empty strings, and sendBackReasonId holds the id of the selected reason, e.g. index 2 sends
     * the id of the third loaded reason.
     */
    private void submitRefund(String expCode) {
        User user = activity.getUser();
        // No reason has loaded yet, or the shop has none: nothing is sent and scanning goes on.
        if (backReasons.isEmpty()) {
            ToastUtils.showError("请选择退件原因");
            // The scanner is restarted here because no request is made, so no callback would
            // restart it.
            scanFragment.onStart();
            return;
        }
        List<Map<String, Object>> refundList = new ArrayList<>();
        Map<String, Object> refundDatas = new HashMap<>();
        refundDatas.put("expCode", expCode);
        refundDatas.put("expId", "");
        refundDatas.put("staffId", "");
        refundDatas.put("reason", "");
        refundDatas.put("sendBackReasonId", backReasons.get(selectedReasonIndex).getId());  //用户选择的拒收原因
        refundList.add(refundDatas);

        String json = JsonUtils.listToJsonString(refundList);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("data", json)
                .build();
        Observable<String> observable = ApiFactory.getInstance()
                .createApi(MobileApi.class, Defaults.STRING_TYPE)
                .deviceLeave(requestBody);
        // Unlike submitSign, this callback restarts the scanner in onComplete and onError rather
        // than in onNext.
        ApiFactory.getInstance().setObservable(activity, observable, true, true, new RxCallback<String>() {
            @Override
            public void onComplete() {
                scanFragment.onStart();
            }

            @Override
            public void onError(Throwable e) {
                scanFragment.onStart();
            }

            @Override
            public void onNext(String response) {
                JsonObject jsonObject = JsonUtils.parseJson(response);
                int code = JsonUtils.getInt(jsonObject, "code");
                String msg = JsonUtils.getString(jsonObject, "msg");
                if (code == 0) {
                    JsonArray expInfo = jsonObject.getAsJsonArray("expInfo");
                    if (expInfo != null && expInfo.size() > 0) {
                        int itemCode = JsonUtils.getInt(expInfo.get(0).getAsJsonObject(), "code");
                        String reason = JsonUtils.getString(expInfo.get(0).getAsJsonObject(), "reason");
                        if (itemCode == 0) {
                            expCodeInput.setText("");
                            // The success toast shows the per-item "reason" text, not the
                            // top-level msg, and only when it is not blank.
                            if (StringUtils.isNotBlank(reason)) {
                                ToastUtils.showSuccess(reason);
                            }
                        } else {
                            ToastUtils.showError(reason);
                        }
                    }
                } else {
                    // A rejected request shows the top-level msg if present, then plays the error
                    // sound.
                    if (StringUtils.isNotBlank(msg)) {
                        ToastUtils.showMessage(msg);
                    }
                    SpeechHelper.playSound(R.string.error);
                }
                return;
            }


        });

    }

    /**
     * Builds the same form as submitSign but sends it to the retention call; here the scanner is
     * restarted in onComplete and onError.
     */
    private void submitRetention(String expCode) {
        User user = activity.getUser();

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("expCodes", expCode)
                .build();

        Observable<String> observable = ApiFactory.getInstance()
                .createApi(MobileApi.class, Defaults.STRING_TYPE)
                .retention(requestBody);

        ApiFactory.getInstance().setObservable(activity, observable, true, true, new RxCallback<String>() {
            @Override
            public void onComplete() {
                scanFragment.onStart();
            }

            @Override
            public void onError(Throwable e) {
                scanFragment.onStart();
            }

            @Override
            public void onNext(String response) {
                JsonObject jsonObject = JsonUtils.parseJson(response);
                int code = JsonUtils.getInt(jsonObject, "code");
                if (code == 0) {
                    JsonArray expInfo = jsonObject.getAsJsonArray("expInfo");
                    if (expInfo != null && expInfo.size() > 0) {
                        int itemCode = JsonUtils.getInt(expInfo.get(0).getAsJsonObject(), "code");
                        // Despite its name, this value is read from the item's "reason" field.
                        String msg = JsonUtils.getString(expInfo.get(0).getAsJsonObject(), "reason");
                        if (itemCode == 0) {
                            expCodeInput.setText("");
                            if (StringUtils.isNotBlank(msg)) {
                                ToastUtils.showSuccess(msg);
                            }
                        } else {
                            ToastUtils.showError(msg);
                        }
                    }
                } else {
                    // A non-zero top-level code only plays the error sound; no message is shown
                    // for it.
                    SpeechHelper.playSound(R.string.error);
                }
                return;
            }
        });
    }
    @Override
    public void initListeners() {
    }

    @Override
    public void loadData() {
    }

    /**
     * Returns null, so no binding object is made; the views are found with findViewById in
     * bindViews.
     */
    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup container) {
        return null;
    }

    /**
     * These lifecycle forwards make the embedded scanner follow this fragment's resume, pause and
     * destroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        scanFragment.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        scanFragment.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scanFragment.onDestroy();
    }

    /**
     * A scanned code is shown in the input and submitted at once, without the blank and length
     * checks the submit button applies; the returned requestCode is not used.
     */
    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(String code, Bitmap bitmap, int requestCode) {
            // The input is cleared before the new code is set, so the scanned value replaces the
            // text instead of being added to it.
            expCodeInput.setText("");
            expCodeInput.setText(code);
            switch (fragmentType) {
                case "signscanfragment":  //出库
                    submitSign(code);
                    break;
                case "refund":
                    submitRefund(code);
                    break;
                case "retention":
                    submitRetention(code);
                    break;
            }
        }
    };
}
