/*
 * Runs a parcel check-in screen: a camera fragment captures a label, a recognizer reads the
 * tracking number and recipient phone from it, and the user picks a shelf and an express company
 * before the record is posted with a pickup code. initViews drives setup in order. It mounts the
 * camera fragment, finds the views, restores the pickup code and the saved picks from the "User"
 * preferences, wires the listeners, and then requests the shelf list. Capture results arrive
 * through recognitionCallback and fill the input fields. submitInbound validates them, posts them,
 * and on success or on a declined whitelist parcel moves the serial on and saves it. Almost every
 * step dereferences ocrActivity, so the host must be an OcrActivity, and datePrefix set during
 * setup is reused when codes are saved.
 */
package cn.sydano.bsindex.warehousing;

import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dalviza.ocr.OcrCameraFragment;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.ExpressInfo;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.DateFormatUtils;
import cn.sydano.bsbase.utils.DisplayUtils;
import cn.sydano.bsbase.utils.FileBitmapUtils;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.LogUtils;
import cn.sydano.bsbase.utils.RsaUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.SpeechHelper;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.ClearEditText;
import cn.sydano.bsbase.weight.Dialog.BsDialogShowTxt;
import cn.sydano.bsbase.weight.PopupSpinnerWindow;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsindex.IndexResources;
import cn.sydano.bsindex.IndexResources.Id;
import cn.sydano.bsindex.activity.OcrActivity;
import cn.sydano.bsindex.api.MobileApi;
import cn.sydano.bsindex.model.Detail;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baidu.tts.bsspeak.BaiduEventManager;
import com.baidu.tts.bsspeak.BaiduSpeakUtils;
import com.baidu.tts.bsspeak.baiduevent.BaiduEventDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.garrirel.wsreco.callback.OcrResultCallback;
import com.garrirel.wsreco.util.ImageRotator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.garrirel.worksheetrecognizer.RecognitionResult;
import net.garrirel.worksheetrecognizer.WorksheetRecognizer;

import rx.Observable;

/**
 * Registered under an ARouter path so the host can look the fragment up by route, and built on
 * KeyboardAdjustFragment, which supplies the layout-listener factory and the keyboard visibility
 * hook used below.
 */
@Route(path = "/bsindex/fragment/warehousing")
public class PhotoInboundFragment extends KeyboardAdjustFragment {

    private View rootView;
    /**
     * Child camera fragment. Its pause, resume and destroy calls are forwarded by hand from this
     * fragment's own lifecycle methods.
     */
    private OcrCameraFragment ocrFragment;
    private WorksheetRecognizer scanRecognizer;
    /**
     * The recognizer that recognitionCallback runs on every capture. It is created in
     * bindListeners regardless of whether initPickupCode finished.
     */
    private WorksheetRecognizer ocrRecognizer;
    private LinearLayout phoneLayout;
    private FrameLayout ocrFrame, parentContainer;
    private IconTextView voiceButton;
    private ClearEditText phoneEditText, expressCodeEditText;
    private TextView shelfCodeText;
    private EditText dateEditText;
    private ImageView ocrImageView;
    private TextView shelfNameText, expressNameText, shelfIdText, expressIdText, submitText;
    private LinearLayout scanLayout, shelfListLayout, expressListLayout;
    private ScrollView scrollView;
    private OcrActivity ocrActivity;
    /**
     * Two characters taken from today's date in initPickupCode. They are compared with stored
     * codes at startup and written in front of the typed prefix under "pickupcode2" after each
     * submit or decline.
     */
    private String datePrefix;
    private int counter = 0;

    @Override
    public int getLayoutId() {
        return IndexResources.Layout.fragment_warehousing;
    }

    @Override
    public void initViews() {
        // getView is only non-null once the fragment's view exists, so initViews must run after
        // view creation or every findViewById below fails.
        rootView = getView();
        ocrFragment = new OcrCameraFragment();
        // Each call puts a new camera fragment into the fl_ocr container. commit only schedules
        // the transaction, so the child is attached later, not before the next line.
        getFragmentManager().beginTransaction()
                .replace(Id.fl_ocr, ocrFragment)
                .commit();
        //绑定组件
        bindViews();
        //取件码
        initPickupCode();
        // Listeners are bound after bindViews and initPickupCode because they read views and
        // ocrActivity set by those steps.
        bindListeners();
        //加载货架
        loadShelfList();
    }

    private void bindViews() {
        // ocrActivity stays null for any other host, and the later calls that dereference it would
        // then fail.
        if (getActivity() instanceof OcrActivity) {
            ocrActivity = (OcrActivity) getActivity();
        }
        voiceButton = (IconTextView) rootView.findViewById(Id.ictv_order_in_voice);
        dateEditText = (EditText) rootView.findViewById(Id.et_warehous_today);
        phoneEditText = (ClearEditText) rootView.findViewById(Id.clet_order_in_userphone1);
        phoneLayout = (LinearLayout) rootView.findViewById(Id.ll_in_user_phone);
        expressCodeEditText = (ClearEditText) rootView.findViewById(Id.clet_order_in_expcode);
        expressNameText = (TextView) rootView.findViewById(Id.tv_in_express_name);
        shelfCodeText = (TextView) rootView.findViewById(Id.clet_order_in_shelf_code);
        shelfNameText = (TextView) rootView.findViewById(Id.tv_in_shelf_name);
        // These two views are never added to the layout. They only hold the selected shelf and
        // express ids, which submitInbound reads. They are created with ocrActivity as context, so
        // this assumes an OcrActivity host.
        shelfIdText = new TextView(ocrActivity);
        expressIdText = new TextView(ocrActivity);
        submitText = (TextView) rootView.findViewById(Id.tv_order_in_submit);
        shelfListLayout = (LinearLayout) rootView.findViewById(Id.ll_shelf_list);
        expressListLayout = (LinearLayout) rootView.findViewById(Id.ll_express_list);
        ocrImageView = (ImageView) rootView.findViewById(Id.iv_ocr);
        scanLayout = (LinearLayout) rootView.findViewById(Id.ll_in_scan_comp);
        ocrFrame = (FrameLayout) rootView.findViewById(Id.fl_ocr);
        scrollView = (ScrollView) rootView.findViewById(Id.sv_warehousing);
        parentContainer = (FrameLayout) rootView.findViewById(Id.fl_parent_view_comp);
    }

    /**
     * Shows the camera frame, voice button and phone row, then rebuilds the two-part pickup code
     * from the "pickupcode" and "pickupcode2" preferences and restores the last shelf and express
     * picks.
     */
    private void initPickupCode() {
        ocrFrame.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.VISIBLE);
        try {
            // strPre stays empty when "pickupcode2" is blank. It can then never equal datePrefix,
            // so any non-blank stored "pickupcode" is reset below.
            String strPre = "";
            // The first two characters of every stored pickup code come from the third
            // dash-separated field of today's date. Both stored keys are checked against this
            // prefix, so a saved code from an earlier day resets to the new prefix.
            datePrefix = DateFormatUtils.getToday().split("-")[2];
            String pickupCode = SpUtils.getStringPref("User", ocrActivity, "pickupcode2");
            if (StringUtils.isBlank(pickupCode)) {
                pickupCode = datePrefix;
            } else {
                // The value under "pickupcode2" is the prefix in force at save time followed by
                // the prefix the user typed, e.g. "15" + "15" = "1515". If its first two
                // characters match today's prefix, the user's typed prefix ("15") is restored.
                // Otherwise the older leading two characters are kept. A non-blank value shorter
                // than two characters throws here, which skips the rest of the try block,
                // including recognizer creation.
                strPre = pickupCode.substring(0, 2);
                if (datePrefix.equals(strPre)) {
                    pickupCode = pickupCode.substring(2);
                    LogUtils.debug("pickupCode2.substring(1);" + pickupCode);
                } else {
                    pickupCode = pickupCode.substring(0, 2);
                    LogUtils.debug("pickupCode2.substring(2);" + pickupCode);
                }
            }
            // Worked example on a first run with date field "15": "pickupcode2" is blank so
            // pickupCode is "15", "pickupcode" is blank so "150000" is saved, and the fields show
            // "15" and "0000".
            String pickupCodeNew = SpUtils.getStringPref("User", ocrActivity, "pickupcode");
            if (StringUtils.isBlank(pickupCodeNew)) {
                // pickupCode here is either datePrefix or what was recovered from "pickupcode2",
                // so a missing "pickupcode" is rebuilt on the restored prefix with serial zero.
                pickupCodeNew = pickupCode + "0000";
                SpUtils.putStringPref("User", ocrActivity, "pickupcode", pickupCodeNew);
                LogUtils.debug("pickupCode1;" + pickupCodeNew);
            } else if (!datePrefix.equals(strPre)) {
                pickupCodeNew = datePrefix + "0000";
                SpUtils.putStringPref("User", ocrActivity, "pickupcode", pickupCodeNew);
                LogUtils.debug("pickupCode2;" + pickupCodeNew);
            }
            // The stored code is two prefix characters followed by the serial. For "150012", the
            // serial field shows "0012" and the prefix field shows "15".
            shelfCodeText.setText(pickupCodeNew.substring(2, pickupCodeNew.length()));
            dateEditText.setText(pickupCodeNew.substring(0, 2));

            // Initialize an image recognizer.
            scanRecognizer = new WorksheetRecognizer(ocrActivity);

        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize an image recognizer.");
        }
        // Both the name and the id must be present to restore a shelf. Otherwise the hidden id
        // stays empty and loadShelfList may fill in the first shelf.
        String shelfName = SpUtils.getStringPref("User", ocrActivity, "scanShelfName");
        String shelfId = SpUtils.getStringPref("User", ocrActivity, "scanShelfId");
        if (StringUtils.isNotBlank(shelfId) && StringUtils.isNotBlank(shelfName)) {
            shelfNameText.setText(shelfName);
            shelfIdText.setText(shelfId);
        }
        // Restored the same way as the shelf, but nothing else fills an empty express id, so
        // submit is rejected until a company is picked.
        String expressNameTemp = SpUtils.getStringPref("User", ocrActivity, "scanExpCompress");
        String expressIdTemp = SpUtils.getStringPref("User", ocrActivity, "scanExpCompressId");
        if (StringUtils.isNotBlank(expressIdTemp) && StringUtils.isNotBlank(expressNameTemp)) {
            expressNameText.setText(expressNameTemp);
            expressIdText.setText(expressIdTemp);
        }
    }

    /**
     * Left empty; listeners are wired by bindListeners, which initViews calls once the views
     * exist.
     */
    @Override
    public void initListeners() {

    }

    /**
     * Wires the click handler to the voice button, submit button and both picker rows, creates the
     * capture recognizer, and attaches the keyboard layout listener.
     */
    private void bindListeners() {
        voiceButton.setOnClickListener(clickListener);
        submitText.setOnClickListener(clickListener);
        shelfListLayout.setOnClickListener(clickListener);
        expressListLayout.setOnClickListener(clickListener);
        // Initialize an image recognizer.
        ocrRecognizer = new WorksheetRecognizer(ocrActivity);
        // recognitionCallback is a field initialized at construction, so it is already non-null
        // when it is registered here.
        ocrFragment.setOcrListener(recognitionCallback);
        // The layout listener is attached to the activity's decor view, so it is called on layout
        // passes of the whole window. It receives the phone field, the submit button as scroll
        // target, and the scroll view.
        View decorView = ocrActivity.getWindow().getDecorView();
        // createLayoutListener is inherited from KeyboardAdjustFragment, and its fourth argument
        // is passed as null.
        ViewTreeObserver.OnGlobalLayoutListener showKeyboardListener = createLayoutListener(decorView, phoneEditText, null, submitText, scrollView);
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(showKeyboardListener);
    }

    /**
     * Left empty; data loading starts from initViews through loadShelfList.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera fragment is resumed by hand only while the host pager shows index 2, so it
        // stays paused on other pages. onPause pauses it regardless of the page.
        if (ocrActivity != null && ocrActivity.viewPager.getCurrentItem() == 2) {
            if (ocrFragment != null) {
                ocrFragment.onResume();
            }
        }
    }

    /**
     * Receives the path of each captured image file. Its run body decodes, normalizes and crops
     * the image, runs recognition, and fills the tracking number and phone fields.
     */
    OcrResultCallback recognitionCallback = new OcrResultCallback() {
        @Override
        public void onResult(final String path) {

            // All work after capture touches views, so it is posted to the UI thread.
            ocrActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Focus is taken off the phone field while the fields are rewritten and is
                    // requested again at the end of this run.
                    phoneEditText.clearFocus();
                    Bitmap ocrBitmap;
                    // The recognizer reads only a horizontal band across the vertical middle of
                    // the image, inset by 20dp on each side and 40dp tall. For a 1080x1920 bitmap
                    // at 3x density (margin 60px), that gives left 60, right 1020, top 900, bottom
                    // 1020.
                    final RectF bbox = new RectF(0, 0, 0, 0);
                    // The file size is read from disk before decoding, so the compression decision
                    // reflects the stored capture, not the decoded bitmap.
                    double fileSize = FileBitmapUtils.getFileSize(path, 2);
                    try {
                        // BitmapFactory.decodeFile reports an undecodable file by returning null
                        // rather than throwing, so the null check below covers the usual failure.
                        // Both paths show the same toast and stop before recognition.
                        ocrBitmap = BitmapFactory.decodeFile(path);
                    } catch (Exception e) {
                        ToastUtils.showError("面单号和手机号识别失败");
                        return;
                    }
                    if (ocrBitmap == null) {
                        ToastUtils.showError("面单号和手机号识别失败");
                        return;
                    }
                    // Large captures are compressed before rotation and recognition. Size here
                    // means the value getFileSize reports for unit argument 2, compared against 7
                    // * 1024.
                    if (fileSize > 7 * 1024) {
                        ocrBitmap = FileBitmapUtils.compressBitmap(ocrBitmap, 7);
                    }
                    // Landscape captures are turned upright first so the band spans the short side
                    // of the label.
                    if (ocrBitmap.getWidth() > ocrBitmap.getHeight()) {
                        ocrBitmap = ImageRotator.rotate(90, ocrBitmap);
                    }
                    LogUtils.debug(ocrBitmap.getWidth() + "height:==" + DisplayUtils.px2dp(ocrActivity, ocrBitmap.getHeight()));
                    int middleHeight = ocrBitmap.getHeight() / 2;
                    // The same 20dp margin is used as the side inset and as half the band height,
                    // so changing it changes both the width and the height of the region.
                    int margin = DisplayUtils.dp2px(ocrActivity, 20);
                    bbox.left = margin;
                    bbox.right = ocrBitmap.getWidth() - margin;
                    bbox.bottom = middleHeight + margin;
                    bbox.top = middleHeight - margin;
                    // Recognition runs on the UI thread inside this Runnable, and the result's
                    // toPhone and barcode fields are both passed through RsaUtils.decrypt below.
                    RecognitionResult result = ocrRecognizer.inference(ocrBitmap, bbox);

                    // Both values start empty, so any branch that fails to assign them falls
                    // through to the blank checks.
                    String receiverPhone = "";
                    String trackingNumber = "";
                    try {
                        String toPhone = RsaUtils.decrypt(result.toPhone);
                        String barcode = RsaUtils.decrypt(result.barcode);
                        // Each decrypted value is split on the NUL character, and only a result
                        // with exactly two parts counts, taking the second. Any exception while
                        // decrypting or splitting leaves both values empty, which is reported as a
                        // full recognition failure below.
                        String toPhones[] = toPhone.split("\0");
                        String barcodes[] = barcode.split("\0");
                        if (toPhones.length == 2)
                            receiverPhone = toPhones[1];
                        if (barcodes.length == 2)
                            trackingNumber = barcodes[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only when both values are missing are both fields cleared and a single
                    // combined toast shown. If one value is present, each field is handled on its
                    // own below.
                    if (StringUtils.isBlank(trackingNumber) && StringUtils.isBlank(receiverPhone)) {
                        ToastUtils.showError("面单号和手机号识别失败");
                        expressCodeEditText.setText("");
                        phoneEditText.setText("");
                        return;
                    }
                    // A tracking number is written as recognized, without the 7 to 20 length check
                    // that submitInbound applies later.
                    if (StringUtils.isNotBlank(trackingNumber)) {
                        expressCodeEditText.setText(trackingNumber);
                    } else {
                        expressCodeEditText.setText("");
                        ToastUtils.showError("面单号识别失败");
                    }
                    if (StringUtils.isNotBlank(receiverPhone)) {
                        // When several comma-separated numbers are returned, every valid mobile
                        // number is spoken and the last one is kept. If none is valid, the phone
                        // field is cleared with no toast.
                        if (receiverPhone.contains(",")) {
                            // Example: for "x,y,z" where only x and z pass isMobilePhone, both x
                            // and z are spoken and z ends up in the field.
                            String[] split = receiverPhone.split(",");
                            receiverPhone = "";
                            for (int i = 0; i < split.length; i++) {
                                if (StringUtils.isMobilePhone(split[i])) {
                                    receiverPhone = split[i];
                                    BaiduSpeakUtils.getInstance(ocrActivity).bsSpeak(receiverPhone);
                                }
                            }
                        } else {
                            if (StringUtils.isMobilePhone(receiverPhone)) {
                                BaiduSpeakUtils.getInstance(ocrActivity).bsSpeak(receiverPhone);
                            } else {
                                ToastUtils.showError("手机号识别失败");
                                receiverPhone = "";
                            }
                        }
                        // This can write an empty string when no comma-separated part was valid.
                        phoneEditText.setText(receiverPhone);
                    } else {
                        phoneEditText.setText("");
                        ToastUtils.showError("手机号识别失败");
                    }
                    // Focus returns to the phone field so a misread number can be corrected before
                    // submit.
                    phoneEditText.requestFocus();
                }
            });
        }
    };


    /**
     * The voice button and submit button are matched by view id, and the two picker rows by object
     * identity with the fields set in bindViews.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == Id.ictv_order_in_voice) {
                // Each tap passes a new result callback and a new BaiduEventDialog to
                // BaiduEventManager.getInstance before start is called.
                BaiduEventManager manager = BaiduEventManager.getInstance(ocrActivity, new BaiduEventManager.OnBaiduResult() {
                    @Override
                    public void onResult(String result) {
                        // A voice result replaces the whole phone field rather than appending to
                        // it.
                        phoneEditText.setText(result);
                    }
                }, new BaiduEventDialog(ocrActivity));
                manager.start();

            } else if (id == Id.tv_order_in_submit) {

                // A direct submit always sends an empty whiteIsInbound. Only the whitelist dialog
                // resubmits with "yes".
                submitInbound("");
            } else if (v == shelfListLayout) {
                // The picker is built from whatever shelfList holds at tap time, which is empty
                // until loadShelfList succeeds.
                showShelfPicker(shelfList, shelfNameText, shelfListLayout);
            } else if (v == expressListLayout) {
                showExpressPicker(expressNameText, expressIdText, expressListLayout);
            }

        }
    };

    /**
     * whiteIsInbound is empty on a first submit and "yes" only after the whitelist dialog is
     * confirmed. Validation runs in the order of the checks below, and the first failure shows a
     * toast and stops.
     */
    private void submitInbound(String whiteIsInbound) {
        // Every submit checks the host's current user first, because its two identity values
        // become form parts of the request.
        User userBean = ocrActivity.getUser();
        if (userBean == null) {
            ToastUtils.showMessage("登录过期");
            return;
        }
        // All inputs are trimmed, so values made only of spaces count as blank in the checks
        // below.
        final String phone = phoneEditText.getText().toString().trim();
        final String expCode = expressCodeEditText.getText().toString().trim();
        String typedPrefix = dateEditText.getText().toString().trim();
        String shelfCodeTemp = shelfCodeText.getText().toString().trim();
        String pickupCode = shelfCodeTemp;
        // The prefix and serial are joined before the blank checks. The combined check therefore
        // fails only when both parts are blank, which is why each part is checked again on its
        // own.
        pickupCode = typedPrefix + pickupCode;
        if (StringUtils.isBlank(pickupCode)) {
            ToastUtils.showError("取件码不能为空");
            return;
        }
        if (StringUtils.isBlank(typedPrefix)) {
            ToastUtils.showError("取件号前两位不能为空");
            return;
        }
        String shelfCode;
        // Integer.parseInt drops a leading zero, so for prefixes below 10 the zero is put back.
        // For example, "05" + "0012" parses to 50012, plus one gives 50013, sent as "050013". Both
        // fields must hold digits only, and together they must fit an int, or parseInt throws
        // here.
        if (Integer.parseInt(typedPrefix) < 10) {
            // For a prefix of 10 or more there is no leading zero to restore, e.g. "15" + "0012"
            // gives 150012 + 1 = "150013". The code sent is therefore always one above the code on
            // screen.
            shelfCode = "0" + (Integer.parseInt(pickupCode) + 1);

        } else {
            shelfCode = (Integer.parseInt(pickupCode) + 1) + "";
        }
        // The ids come from the hidden holder views filled by the pickers, by restoring
        // preferences, or by the shelf-list default.
        String shelfId = shelfIdText.getText().toString().trim();
        String expressId = expressIdText.getText().toString().trim();
        if (StringUtils.isBlank(shelfId)) {
            ToastUtils.showError("请选择货架号");
            return;
        }
        if (StringUtils.isBlank(typedPrefix)) {
            ToastUtils.showError("取件号前两位不能为空");
            return;
        }
        if (StringUtils.isBlank(shelfCodeTemp)) {
            ToastUtils.showError("取件号后四位不能为空");
            return;
        }
        if (StringUtils.isBlank(expressId)) {
            ToastUtils.showError("请选择快递公司");
            return;
        }
        if (StringUtils.isBlank(expCode)) {
            ToastUtils.showError("面单号不能为空");
            return;
        }
        // Tracking numbers must be 7 to 20 characters, inclusive.
        if (expCode.length() < 7 || expCode.length() > 20) {
            ToastUtils.showError("请输入正确的条码");
            return;
        }
        if (StringUtils.isBlank(phone)) {
            ToastUtils.showError("手机号不能为空");
            return;
        }
        // Besides the blank check, the phone must pass StringUtils.isMobilePhone, the same test
        // used to filter recognized numbers.
        if (!StringUtils.isMobilePhone(phone)) {
            ToastUtils.showError("手机号格式不正确");
            return;
        }
        // The map holds the six request fields. whiteIsInbound is sent even when it is empty.
        Map<String, String> param = new HashMap<>();
        param.put("expId", expressId);
        param.put("telPhone", phone);
        param.put("expCode", expCode);
        param.put("shelfId", shelfId);
        param.put("whiteIsInbound", whiteIsInbound);
        param.put("shelfCode", shelfCode);
        String jsonString = JsonUtils.mapToJsonString(param);
        // The server receives the fields as a one-element JSON array in the "data" form part, next
        // to the two user identity parts.
        String json = "[" + jsonString + "]";
        okhttp3.MultipartBody body = new okhttp3.MultipartBody.Builder()
                .setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", userBean.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", userBean.get_sydano_web_())
                .addFormDataPart("data", json)
                .build();
        // The request goes through MobileApi.onShelfScan with the STRING_TYPE converter, so onNext
        // receives the raw response text and parses "code" itself.
        Observable observable = ApiFactory.getInstance().createApi(MobileApi.class, Defaults.STRING_TYPE).onShelfScan(body);
        ApiFactory.getInstance().setObservable(ocrActivity, observable, true, true, new RxCallback<String>() {
            @Override
            public void onNext(String s) {
                JsonObject jsonObject = JsonUtils.parseJson(s);
                int code = JsonUtils.getInt(jsonObject, "code");
                // Code 0 is success. The tracking number and phone fields are cleared for the next
                // parcel, while the shelf and express picks stay as they are.
                if (code == 0) {
                    ToastUtils.showSuccess("提交成功");
                    phoneEditText.setText("");
                    expressCodeEditText.setText("");
                    // The new on-screen serial is derived from the submitted shelfCode by
                    // addToSerial with step argument 0, so the display follows the code actually
                    // sent.
                    String newShelfCode = StringUtils.addToSerial(shelfCode, 0);
                    // The saved code starts with the prefix typed in the field, as sent ("5" as
                    // "05"). "pickupcode2" stores today's prefix followed by the typed one, so a
                    // later start on the same day restores the typed prefix.
                    String pickupCode = shelfCode.substring(0, 2) + newShelfCode;
                    shelfCodeText.setText(newShelfCode);
                    SpUtils.putStringPref("User", ocrActivity, "pickupcode", pickupCode);
                    SpUtils.putStringPref("User", ocrActivity, "pickupcode2", datePrefix + typedPrefix);
                } else if (code == 2) {
                    final BsDialogShowTxt txt = new BsDialogShowTxt(ocrActivity, "白名单包裹,是否继续入库？");
                    txt.setOnBsCancelListener(new BsDialogShowTxt.OnBsCancelListener() {
                        @Override
                        public void onCancel() {
                            txt.dismiss();
                            BaiduSpeakUtils.getInstance(ocrActivity).bsSpeak("不入库");
                            ToastUtils.showMessage("不入库");
                            phoneEditText.setText("");
                            expressCodeEditText.setText("");
                            // Declining a whitelisted parcel still moves the serial on, using step
                            // argument 1 instead of the 0 used after a successful submit. The
                            // cleared fields and the stored codes stay in step with what is shown.
                            String pickupCode = StringUtils.addToSerial(shelfCode, 1);
                            shelfCodeText.setText(pickupCode);
                            SpUtils.putStringPref("User", ocrActivity, "pickupcode", shelfCode.substring(0, 2) + pickupCode);
                            SpUtils.putStringPref("User", ocrActivity, "pickupcode2", datePrefix + typedPrefix);
                        }
                    });
                    // submitInbound("yes") starts a new request before the dialog is dismissed.
                    // Its response goes through this same onNext, so another code 2 would open
                    // another dialog.
                    txt.setOnOkListener(new BsDialogShowTxt.OnOkListener() {
                        @Override
                        public void onOK() {
                            // The same submission is resent with whiteIsInbound set to "yes". All
                            // fields are read again from the views, so edits made while the dialog
                            // is open are sent.
                            submitInbound("yes");
                            txt.dismiss();
                        }
                    });
                    txt.show();
                } else {
                    // Any other code shows the server's message only when it has one. Network
                    // errors are silent because onError is empty.
                    String msg = JsonUtils.getString(jsonObject, "msg");
                    if (StringUtils.isNotBlank(msg))
                        ToastUtils.showError(msg);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Posts the user identity parts to getShelfList and turns data.list into Detail entries: id
     * becomes number, shelfCount becomes rank, and shelfName becomes label.
     */
    private void loadShelfList() {
        User userBean = ocrActivity.getUser();
        // Nothing is loaded without a logged-in user, so the shelf list stays empty and the picker
        // shows no rows.
        if (userBean == null) return;
        okhttp3.MultipartBody body = new okhttp3.MultipartBody.Builder()
                .setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", userBean.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", userBean.get_sydano_web_())
                .build();
        Observable observable = ApiFactory.getInstance().createApi(MobileApi.class, Defaults.STRING_TYPE).getShelfList(body);
        // The boolean arguments differ from submitInbound's call (false here, true there) for the
        // first flag.
        ApiFactory.getInstance().setObservable(ocrActivity, observable, false, true, new RxCallback<String>() {
            @Override
            public void onNext(String s) {
                JsonObject jsonObject = JsonUtils.parseJson(s);
                int code = JsonUtils.getInt(jsonObject, "code");
                LogUtils.debug("code=====:" + code);
                if (code == 0) {
                    // The data object is parsed again from the raw string s instead of from
                    // jsonObject, so the payload is parsed twice.
                    JsonObject object = JsonUtils.parseJsonChild(s, "data");
                    LogUtils.debug("data=====:" + object.toString());
                    JsonArray array = JsonUtils.getJsonArray(object, "list");
                    LogUtils.debug("modelShelfList=====:" + array.toString());
                    LogUtils.debug("modelShelfList.size=====:" + array.size());
                    // The list is rebuilt from scratch on each successful load. A non-zero code
                    // leaves the previous list in place.
                    shelfList.clear();
                    if (array.size() > 0)
                        for (int i = 0; i < array.size(); i++) {
                            JsonObject shelfObject = array.get(i).getAsJsonObject();
                            Detail bean = new Detail();
                            bean.setNumber(JsonUtils.getInt(shelfObject, "id"));
                            bean.setRank(JsonUtils.getInt(shelfObject, "shelfCount"));
                            bean.setLabel(JsonUtils.getString(shelfObject, "shelfName"));
                            shelfList.add(bean);
                            // The first shelf becomes the default only when no shelf id was
                            // restored from preferences. initPickupCode runs before this request,
                            // so a saved choice wins. Once the id is filled, later iterations
                            // leave it alone.
                            if (StringUtils.isBlank(shelfIdText.getText().toString()) && array.size() > 0 && i == 0) {
                                shelfNameText.setText(shelfList.get(i).getLabel());
                                shelfIdText.setText(shelfList.get(i).getNumber() + "");
                            }
                            LogUtils.debug("modelShelfList.fori=====:" + shelfList.get(i).getLabel());
                        }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Shared by loadShelfList, which refills it, and the click listener, which passes it to
     * showShelfPicker. As a field initializer it exists from construction, so it is never null
     * when either one runs.
     */
    ArrayList<Detail> shelfList = new ArrayList<>();

    /**
     * Builds index-aligned name and id lists from the given shelves, shows them in a popup
     * anchored to the layout, and on selection updates the name view, the hidden shelf id and the
     * saved preferences.
     */
    private void showShelfPicker(ArrayList<Detail> list, final TextView nameView, final LinearLayout layout) {
        // names and ids are built index-aligned, so a picked position maps to the same shelf in
        // both. The choice is saved under the keys initPickupCode restores.
        final ArrayList<String> names = new ArrayList<String>();
        final ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            names.add(list.get(i).getLabel());
            ids.add(list.get(i).getNumber() + "");
        }

        PopupSpinnerWindow spinner = new PopupSpinnerWindow(ocrActivity);
        // An empty list still opens the popup, just with no rows to pick.
        spinner.show(layout, names);
        spinner.setOnItemSelectedListenter(new PopupSpinnerWindow.OnItemSelectedListenter() {

            @Override
            public void onItemSelected(View v, int position) {
                nameView.setText(names.get(position));
                // The shelf id goes to shelfIdText directly rather than through a parameter,
                // because only the name view is passed in.
                shelfIdText.setText(ids.get(position));
                SpUtils.putStringPref("User", ocrActivity, "scanShelfName", names.get(position));
                SpUtils.putStringPref("User", ocrActivity, "scanShelfId", ids.get(position));
            }

        });
    }


    /**
     * Builds index-aligned name and id lists from the host's selected companies, shows them
     * anchored to the layout, and on selection writes the name view and the passed id view.
     */
    private void showExpressPicker(final TextView nameView, final TextView idView, final LinearLayout layout) {
        // The express choices come from the host activity's selected companies. The pick is
        // persisted under the keys initPickupCode restores and is announced by speech.
        ArrayList<ExpressInfo> list = ocrActivity.getSelectedExpressCompanies();
        final ArrayList<String> names = new ArrayList<String>();
        final ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            names.add(list.get(i).getExpName());
            ids.add(list.get(i).getExpId() + "");
        }
        PopupSpinnerWindow spinner = new PopupSpinnerWindow(ocrActivity);
        spinner.show(layout, names);
        spinner.setOnItemSelectedListenter(new PopupSpinnerWindow.OnItemSelectedListenter() {
            @Override
            public void onItemSelected(View v, int position) {
                String expressName = names.get(position);
                nameView.setText(expressName);
                idView.setText(ids.get(position));
                SpUtils.putStringPref("User", ocrActivity, "scanExpCompress", expressName);
                SpUtils.putStringPref("User", ocrActivity, "scanExpCompressId", ids.get(position));
                // The chosen company name is put into the fixed spoken sentence with
                // String.format.
                BaiduSpeakUtils.getInstance(ocrActivity).bsSpeak(String.format("快递公司已切换成%s", expressName));
            }
        });
    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int version, ViewGroup container) {
        return null;
    }

    /**
     * Only delegates to the superclass. No request code is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The child camera fragment is paused by a direct call here, matching the manual resume in
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (ocrFragment != null) {
            ocrFragment.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All speech resources are released when the fragment is destroyed, before the camera
        // fragment is destroyed.
        SpeechHelper.releaseAll();
        if (ocrFragment != null) {
            ocrFragment.onDestroy();
        }
    }

    private boolean visible = false;

    /**
     * Records the latest keyboard state reported through the inherited KeyboardAdjustFragment
     * hook.
     */
    @Override
    public void onKeyboardVisibilityChanged(boolean keyboardShown) {
        this.visible = keyboardShown;
    }
}
