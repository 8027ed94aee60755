/*
 * Runs an abstract check-in screen built around a photo of the shipping label. initViews places an
 * OcrCameraFragment in fl_ocr and finds the views. It then restores the pickup code, prefix, shelf
 * and courier from the "User" preferences, binds the listeners and recognizer, and loads the
 * shelves. A photo path from the camera is decoded, cropped to a central band and run through
 * WorksheetRecognizer. The decrypted barcode either selects an "HJ" shelf or fills the waybill
 * field, and the phone is split between a seven-digit field and a four-digit field. The suffix
 * drives a local number lookup that feeds a popup. submitWarehousing checks the fields, posts one
 * JSON record and advances the saved pickup code, while subclasses supply speakResult,
 * showExpressPicker and resetText.
 */
package cn.sydano.bsindex.warehousing;

import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import cn.sydano.bsbase.model.StorePhone;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.AppUtils;
import cn.sydano.bsbase.utils.DateFormatUtils;
import cn.sydano.bsbase.utils.DisplayUtils;
import cn.sydano.bsbase.utils.FileBitmapUtils;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.LogUtils;
import cn.sydano.bsbase.utils.PhoneDbUtils;
import cn.sydano.bsbase.utils.RsaUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.SpeechHelper;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.ClearEditText;
import cn.sydano.bsbase.weight.Dialog.BsDialogShowTxt;
import cn.sydano.bsbase.weight.PopupSpinnerWindow;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.activity.BaseIndexActivity;
import cn.sydano.bsindex.api.MobileApi;
import cn.sydano.bsindex.model.Detail;

import com.baidu.tts.bsspeak.BaiduEventManager;
import com.baidu.tts.bsspeak.BaiduSpeakUtils;
import com.baidu.tts.bsspeak.baiduevent.BaiduEventDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.garrirel.wsreco.callback.OcrResultCallback;
import com.garrirel.wsreco.util.ImageRotator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.garrirel.worksheetrecognizer.RecognitionResult;
import net.garrirel.worksheetrecognizer.WorksheetRecognizer;

import okhttp3.MultipartBody;

import rx.Observable;

/**
 * Ocr识别
 */
public abstract class BaseOcrWarehousingFragment extends KeyboardAdjustFragment {

    protected TextView expressNameText;
    /**
     * A detached holder for the courier id. Both the submit click and the whitelist confirmation
     * read it, and the subclass's showExpressPicker receives it as idView.
     */
    protected TextView expressIdText;
    protected TextView submitText;
    FrameLayout ocrContainer;
    /**
     * Set in findViews only when the host is a BaseIndexActivity. findViews then calls getUser on
     * it straight away, so any other host fails at that point.
     */
    protected BaseIndexActivity activity;
    private View rootView;               // 获取布局的View
    private IconTextView voiceButton;   //尾号语音按钮
    private ClearEditText phone1Edit;   //手机号前7位
    private ClearEditText phone2Edit;   //手机号后4位
    private LinearLayout phone2Layout;  //手机号后4位所在布局
    private LinearLayout phoneArrowLayout;
    private ClearEditText expCodeEdit;   //面单号
    private TextView shelfCodeText;     //待取号
    private TextView shelfNameText;      //寄存地
    private LinearLayout shelfListLayout;  //寄存地列表
    private TextView shelfIdText;      //寄存地
    private LinearLayout expressListLayout; //快递公司列表
    private EditText todayEdit;
    private LinearLayout phoneLayout;
    /**
     * Created in initViews. takePicture, onResume, onPause and onDestroy all forward to this
     * instance.
     */
    private OcrCameraFragment ocrFragment;

    private ImageView ocrImageView;
    private FrameLayout ocrFrame;
    /**
     * Read once in findViews. The code type and the submit form fields come from this copy, while
     * loadShelfList fetches the user again.
     */
    private User user;
    private ScrollView scrollView;
    private View lineView;

    /**
     * Today's date field, set in initDefaults. On each successful submit it becomes the part of
     * pickupcode2 before the dash.
     */
    private String datePrefix;
    public boolean enabled = false;
    /**
     * Created in bindListeners with the activity as its context, and reused for every photo.
     */
    private WorksheetRecognizer recognizer;

    /**
     * Set by ocrCallback just before it fills both phone fields, and cleared again by
     * phone2Watcher.
     */
    private boolean autoFilled = false;

    private static ArrayList<StorePhone> storePhones;

    /**
     * Forwards to the camera fragment, so it must not be called before initViews has created it.
     * The resulting image path arrives through ocrCallback.
     */
    public void takePicture() {
       ocrFragment.takePicture();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_warehousing;
    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup container) {
        return null;
    }

    @Override
    public void initViews() {
        rootView = getView();
        ocrContainer = (FrameLayout) rootView.findViewById(R.id.fl_ocr);
        ocrContainer.getWidth();

        // The camera fragment is placed into fl_ocr before the views are looked up. bindListeners
        // then attaches the OCR callback to this same instance.
        ocrFragment = new OcrCameraFragment();
        // The commit is asynchronous, so the camera fragment may not be attached yet when the
        // setup steps below run.
        getFragmentManager().beginTransaction().replace(R.id.fl_ocr, ocrFragment).commit();

        findViews();
        initDefaults();
        bindListeners();
        // This runs after initDefaults, so a shelf restored from preferences is already in
        // shelfIdText when the list arrives.
        loadShelfList();
        // The subclass hook runs last, so any text it sets overrides what initDefaults restored.
        resetText();
    }

    private void findViews() {
        if (getActivity() instanceof BaseIndexActivity) {
            this.activity = (BaseIndexActivity) getActivity();
        }
        this.user = activity.getUser();
        this.voiceButton = (IconTextView) rootView.findViewById(R.id.ictv_order_in_voice1);
        this.todayEdit = (EditText) rootView.findViewById(R.id.et_warehous_today);
        this.phone1Edit = (ClearEditText) rootView.findViewById(R.id.clet_order_in_userphone1);
        this.phone2Edit = (ClearEditText) rootView.findViewById(R.id.clet_order_in_userphone2);
        this.phone2Layout = (LinearLayout) rootView.findViewById(R.id.ll_user_phone2);
        this.phoneArrowLayout = (LinearLayout) rootView.findViewById(R.id.ll_user_phone_arrow);
        this.expCodeEdit = (ClearEditText) rootView.findViewById(R.id.clet_order_in_expcode);
        this.expressNameText = (TextView) rootView.findViewById(R.id.tv_in_express_name);
        this.shelfCodeText = (TextView) rootView.findViewById(R.id.clet_order_in_shelf_code);
        // With code type 1, the pickup code is derived from the waybill number and cannot be
        // edited by hand.
        if (Integer.parseInt(user.getCodeType()) == 1) {
            shelfCodeText.setEnabled(false);
            shelfCodeText.setFocusable(false);
        }
        this.shelfNameText = (TextView) rootView.findViewById(R.id.tv_in_shelf_name);
        this.lineView = rootView.findViewById(R.id.view_line);

        // These TextViews are never attached to the layout. They only hold the selected shelf and
        // courier ids that are read at submit time.
        this.shelfIdText = new TextView(activity);
        this.expressIdText = new TextView(activity);
        this.submitText = (TextView) rootView.findViewById(R.id.tv_order_in_submit);
        this.shelfListLayout = (LinearLayout) rootView.findViewById(R.id.ll_shelf_list);
        this.expressListLayout = (LinearLayout) rootView.findViewById(R.id.ll_express_list);
        this.ocrImageView = (ImageView) rootView.findViewById(R.id.iv_ocr);
        this.ocrFrame = (FrameLayout) rootView.findViewById(R.id.fl_ocr);
        //手机号
        this.phoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_user_phone);
        this.scrollView = (ScrollView) rootView.findViewById(R.id.sv_warehousing);
    }


    private void initDefaults() {
        ocrFrame.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        phone2Layout.setVisibility(View.VISIBLE);
        phone1Edit.setHint("请输入手机号前七位");
        // A width of 0 with weight 1.3 makes the phone row share its parent's width by weight. The
        // 15 dp left margin is converted to pixels for the current screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1.3f);
        params.setMargins(DisplayUtils.dpToPx(activity, 15.0f), 0, 0, 0);
        phoneLayout.setLayoutParams(params);
        phone1Edit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // The first field holds the first seven digits of an eleven-digit number, and phone2Edit
        // holds the last four.
        phone1Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        try {
            // datePrefix is the third dash-separated field of today's date string. pickupcode2
            // holds "<that field>-<prefix typed by the user>", and the saved prefix is reused only
            // while the first half still equals today's field. On a new day, the prefix falls back
            // to today's field.
            datePrefix = DateFormatUtils.getToday().split("-")[2];
            String pickupCode2 = SpUtils.getStringPref("User", activity, "pickupcode2");
            String todayStr;
            //无则使用当天日期
            if (StringUtils.isBlank(pickupCode2)) {
                todayStr = datePrefix;
            } else {
                //有则判断是否隔天
                String[] split = pickupCode2.split("-", -1);
                String savedDay = split[0];
                if (datePrefix.equals(savedDay)) {
                    todayStr = split[1];
                    LogUtils.debug("pickupCode2.substring(1);" + todayStr);
                } else {
                    todayStr = datePrefix;
                    LogUtils.debug("pickupCode2.substring(2);" + todayStr);
                }
            }
            String pickupCode = SpUtils.getStringPref("User", activity, "pickupcode");
            // The saved pickup code is shown whole, and the prefix is held only in todayEdit. A
            // missing preference shows whatever getStringPref returns for it.
            shelfCodeText.setText(pickupCode);
            todayEdit.setText(todayStr);
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize an image recognizer.");
        }

        String shelfName = SpUtils.getStringPref("User", activity, "scanShelfName");
        String shelfId = SpUtils.getStringPref("User", activity, "scanShelfId");
        // These are applied only when both name and id were saved. showShelfPicker always writes
        // the two together.
        if (StringUtils.isNotBlank(shelfId) && StringUtils.isNotBlank(shelfName)) {
            shelfNameText.setText(shelfName);
            shelfIdText.setText(shelfId);
        }
        String expName = SpUtils.getStringPref("User", activity, "scanExpCompress");
        String expId = SpUtils.getStringPref("User", activity, "scanExpCompressId");
        if (StringUtils.isNotBlank(expId) && StringUtils.isNotBlank(expName)) {
            expressNameText.setText(expName);
            expressIdText.setText(expId);
        }
    }

    private void bindListeners() {
        this.voiceButton.setOnClickListener(clickListener);
        this.submitText.setOnClickListener(clickListener);
        this.shelfListLayout.setOnClickListener(clickListener);
        this.expressListLayout.setOnClickListener(clickListener);
        this.phoneArrowLayout.setOnClickListener(clickListener);

        recognizer = new WorksheetRecognizer(activity);

        ocrFragment.setOcrListener(ocrCallback);
        phone1Edit.addTextChangedListener(phone1Watcher);
        phone2Edit.addTextChangedListener(phone2Watcher);
        // This keeps the pickup code in step with the waybill field under code type 1. It fires
        // for typed input, for OCR fills and for the clearing after submit.
        expCodeEdit.addTextChangedListener(expCodeWatcher);
        // Clearing the suffix clears the first part too, so a half number is never left behind.
        phone2Edit.addDelOnclickListener(new ClearEditText.delOnclickListener() {
            @Override
            public void onClick() {
                phone1Edit.setText("");
            }
        });
        // The listener is registered on the decor view so it sees every layout pass of the window,
        // including keyboard changes.
        View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(createLayoutListener(decorView, phone1Edit, phone2Edit, submitText, scrollView));
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is resumed only after findViews has set activity. Before that, nothing is
        // forwarded.
        if (activity != null) {
            if (ocrFragment != null) {
                ocrFragment.onResume();
            }
        }
    }

    /**
     * Called by ocrCallback after an eleven-character phone has been filled. The code passed in
     * may be blank or an "HJ" shelf code, and the phone is the full number.
     */
    protected abstract void speakResult(String code, String phone);

    OcrResultCallback ocrCallback = new OcrResultCallback() {
        @Override
        public void onResult(final String path) {
            // The callback may arrive off the main thread, and every step below touches views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FileBitmapUtils.getFileSize(path, 2);
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeFile(path);
                        // Landscape shots are turned upright so the band below lies across the
                        // image's middle. A null bitmap from an unreadable file fails here and is
                        // reported as a recognition failure.
                        if (bitmap.getWidth() > bitmap.getHeight()) {
                            bitmap = ImageRotator.rotate(90, bitmap);
                        }
                    } catch (Exception ex) {
                        ToastUtils.showError("面单号和手机号识别失败");
                        return;
                    }
                    RectF trimmedRegion = new RectF(0f, 0f, 0f, 0f);
                    int middleY = bitmap.getHeight() / 2;
                    int bandHeight = bitmap.getWidth() / 8;
                    // The recognizer only reads a central band: the middle three quarters of the
                    // width, with a height of one eighth of the width centred on the vertical
                    // middle. For a 1080x1920 image, middleY=960 and bandHeight=135, giving left 135, top 893,
                    // right 945 and bottom 1027.
                    trimmedRegion = new RectF(bitmap.getWidth() / 8, middleY - bandHeight / 2
                            , bitmap.getWidth() * 7 / 8, middleY + bandHeight / 2);
                    // Inference runs inside this Runnable, so it runs on the UI thread.
                    RecognitionResult result = recognizer.inference(bitmap, trimmedRegion);

                    String tempBarcodeStr = "";
                    String tempPhoneStr = "";
                    // The phone is decrypted only when a barcode came back. With no barcode, both
                    // values stay blank and the scan is treated as a full failure below.
                    if (null != result.barcode) {
                        try {
                            // toPhone is decrypted even though only barcode was checked for null.
                            // If either decrypt throws, both values stay blank, because the
                            // exception skips the rest of the block.
                            String toPhone = RsaUtils.decrypt(result.toPhone);
                            String barcode = RsaUtils.decrypt(result.barcode);
                            // Each decrypted value must split on NUL into exactly two parts, and
                            // only the second part is kept. Any other shape, or a decrypt
                            // exception, leaves the value blank, so it counts as not recognised.
                            String[] phoneParts = toPhone.split("\0");
                            String[] barcodeParts = barcode.split("\0");
                            if (phoneParts.length == 2) {
                                tempPhoneStr = phoneParts[1];
                            }
                            if (barcodeParts.length == 2) {
                                tempBarcodeStr = barcodeParts[1];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    final String barcodeStr = tempBarcodeStr;
                    final String phoneStr = tempPhoneStr;

                    //手机号和面单号都为空 拍照识别失败
                    if (StringUtils.isBlank(barcodeStr) && StringUtils.isBlank(phoneStr)) {
                        ToastUtils.showError("面单号和手机号识别失败");
                        //清空手机和面单号
                        expCodeEdit.setText("");
                        phone1Edit.setText("");
                        phone2Edit.setText("");
                        phone2Edit.requestFocus();
                        // This early return skips the cleanup at the end, so the photo file is
                        // deleted and the bitmap recycled here instead.
                        new File(path).delete();
                        bitmap.recycle();
                        return;
                    }
                    //面单号无手机号有 手动输入面单号
                    //手机号无面单号有  插入面单号
                    if (StringUtils.isNotBlank(barcodeStr) || StringUtils.isNotBlank(phoneStr)) {
                        Log.e("HJ", "barcode:" + barcodeStr);
                        if (StringUtils.isNotBlank(barcodeStr)) {
                            // Math.min keeps a one-character barcode from throwing. It is compared
                            // as it is against "HJ".
                            String hj = barcodeStr.substring(0, Math.min(2, barcodeStr.length()));
                            Log.e("HJ", "HJ:" + hj + " barcode:" + barcodeStr);
                            // A barcode starting with "HJ" selects a shelf instead of being
                            // entered as a waybill number. It is matched against the barcodes from
                            // loadShelfList. If nothing matches, the current shelf stays selected
                            // and expCodeEdit is left as it was.
                            if ("HJ".equals(hj)) {
                                for (int i = 0; i < shelfList.size(); i++) {
                                    // Every matching shelf is applied in turn, so if barcodes
                                    // repeat the last match wins. Unlike the picker, this choice
                                    // is not saved to preferences.
                                    if (barcodeStr.equals(shelfList.get(i).getDetail())) {
                                        shelfNameText.setText(shelfList.get(i).getLabel());
                                        shelfIdText.setText(shelfList.get(i).getNumber() + "");
                                        Log.e("HJ", "barcode:" + barcodeStr + " id" + shelfList.get(i).getDetail());
                                    }
                                }
                            } else {
                                // With code type 1, the pickup code is always the last four
                                // characters of the waybill number, the same rule expCodeWatcher
                                // applies to typed input.
                                if (Integer.parseInt(user.getCodeType()) == 1) {
                                    String subCodeStr = barcodeStr.substring(Math.max(0, barcodeStr.length() - 4), barcodeStr.length());
                                    shelfCodeText.setText(subCodeStr);
                                }
                                expCodeEdit.setText(barcodeStr);
                            }
                        } else {
                            expCodeEdit.setText(""); //插入面单号
                            expCodeEdit.requestFocus();
                            ToastUtils.showError("面单号识别失败");
                        }

                        //插入手机号
                        String insertPhone = "";
                        // insertPhone keeps its empty default when the phone is blank or no
                        // comma-separated part passes the check.
                        if (StringUtils.isNotBlank(phoneStr)) {
                            //手机号有“,”的情况 开启
                            if (phoneStr.contains(",")) {
                                // When the phone field holds several comma-separated values, the
                                // last one that passes the mobile check wins. If none passes,
                                // insertPhone stays empty and the length check below skips
                                // filling.
                                String[] phones = phoneStr.split(",");
                                for (int i = 0; i < phones.length; i++) {
                                    //排除非手机号 判断一下
                                    if (StringUtils.isMobilePhone(phones[i])) {
                                        insertPhone = phones[i];
                                    }
                                }
                            } else {
                                insertPhone = phoneStr;
                            }
                            // Only an eleven-character number is filled in. Any other length
                            // leaves both phone fields untouched and nothing is spoken.
                            if (insertPhone.length() == 11) {
                                // This must be set before phone2Edit gets its four digits.
                                // phone2Watcher then sees the flag, hides the suggestion arrow
                                // instead of opening the phone picker, and clears the flag again.
                                autoFilled = true;
                                // Eight characters are passed, and the seven-character filter
                                // keeps the first seven. The suffix starts at index 7. For
                                // example, "12345678901" gives "1234567" and "8901".
                                phone1Edit.setText(insertPhone.substring(0, 8));
                                phone2Edit.setText(insertPhone.substring(7, insertPhone.length()));
                                // Setting phone2Edit fires phone2Watcher, which moves focus to
                                // phone1Edit. This call takes focus back to the suffix field.
                                phone2Edit.requestFocus();
                                speakResult(barcodeStr, insertPhone);
                            }
                        } else {
                            String hj;
                            if (StringUtils.isNotBlank(barcodeStr)) {
                                hj = barcodeStr.substring(0, Math.min(2, barcodeStr.length()));
                            } else {
                                hj = "";
                            }
                            // A shelf ("HJ") scan is not expected to carry a phone, so the phone
                            // error and the keyboard prompt are only shown for other barcodes.
                            if (!"HJ".equals(hj)) {
                                phone1Edit.setText("");
                                phone2Edit.setText("");
                                ToastUtils.showError("手机号识别失败");
                                //软键盘未弹出就强制弹出
                                phone2Edit.requestFocus();
                                // toggleSoftInput would hide a keyboard that is already up, so it
                                // is only called when onKeyboardVisibilityChanged last reported it
                                // hidden.
                                if (!softInputShown) {
                                    InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }
                        }
                        // Every path that got past the full-failure check ends with focus on the
                        // suffix field.
                        phone2Edit.requestFocus();
                    }
                    // The captured image is removed once it has been processed, and the bitmap is
                    // released.
                    File ocrCacheFile = new File(path);
                    // This deletes the file whether or not anything was filled in. Only the
                    // full-failure return above exits earlier.
                    if (ocrCacheFile.isFile() && ocrCacheFile.exists()) {
                        ocrCacheFile.delete();
                    }
                    bitmap.recycle();
                }
            });
        }
    };

    TextWatcher expCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //得到输入的面单号
            if (Integer.parseInt(user.getCodeType()) == 1) {
                String string = s.toString();
                // Inputs of four characters or fewer are copied whole. Longer ones keep their last
                // four, so "1234567890" becomes "7890".
                if (string.length() <= 4) {
                    shelfCodeText.setText(string);
                } else {
                    String subCodeStr = string.substring(string.length() - 4, string.length());
                    shelfCodeText.setText(subCodeStr);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    TextWatcher phone1Watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Seven digits completes the first part, so input moves on to the four-digit suffix.
            if (s.length() == 7) {
                phone2Edit.setFocusable(true);
                phone2Edit.requestFocus();
            }
            if (s.length() == 0) {
                phoneArrowLayout.setVisibility(View.GONE);
            }
        }
    };

    TextWatcher phone2Watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Four digits in the suffix field trigger a lookup of saved numbers ending in them.
            // Focus then moves back to phone1Edit so the first seven digits can be entered or
            // picked.
            if (s.length() == 4) {
                // The result is kept in a static field so the arrow button can reopen the same
                // suggestions. It is shared by every instance of this fragment.
                storePhones = PhoneDbUtils.searchPhones(s.toString());
                // A failed or empty lookup hides the arrow, so the arrow is never offered when it
                // would open an empty popup.
                if (null != storePhones && storePhones.size() > 0) {
                    if (autoFilled) {
                        phoneArrowLayout.setVisibility(View.GONE);
                        autoFilled = false;
                    } else {
                        showPhonePicker(storePhones, phoneLayout);
                        phoneArrowLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    phoneArrowLayout.setVisibility(View.GONE);
                }
                // Focus always returns to phone1Edit here. That is why ocrCallback requests
                // phone2Edit again after it fills the fields.
                phone1Edit.setFocusable(true);
                phone1Edit.requestFocus();

            }
            if (s.length() == 0) {
                phoneArrowLayout.setVisibility(View.GONE);
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // Voice button and list rows are matched by reference, while submit is matched by id.
            if (view == voiceButton) {
                if (!activity.isFinishing()) {
                    BaiduEventManager.getInstance(activity, new BaiduEventManager.OnBaiduResult() {
                        @Override
                        public void onResult(String str) {
                            LogUtils.debug(TAG, "str :" + str);
                            // Null, the text "null" and BaiduEventManager.N0_SAY are ignored, and
                            // the phone fields stay as they were.
                            if (null == str || "null".equals(str) || BaiduEventManager.N0_SAY.equals(str)) {
                                return;
                            }
                            // Four characters are taken as the suffix alone. More than seven are
                            // split at index 7, with phone1Edit keeping its first seven through
                            // the length filter. For example, "12345678901" gives "1234567" and
                            // "8901". Any other length goes into phone1Edit for the user to
                            // finish.
                            if (str.length() == 4) {
                                phone2Edit.setText(str);
                            } else if (str.length() > 7) {
                                phone1Edit.setText(str);
                                phone2Edit.setText(str.substring(7));
                            } else {
                                //此时str的长度小于七 不确定用户手机号是否填写完整
                                //所以先填入前七位的输入框 如果有错 用户自行更改
                                phone2Edit.setText("");
                                phone1Edit.setText(str);
                            }
                        }
                    }, new BaiduEventDialog(activity)).start();
                }
            } else if (viewId == R.id.tv_order_in_submit) {
                //提交入库
                submitWarehousing("", expressIdText.getText().toString().trim());
            } else if (view == shelfListLayout) {
                //选择寄存地
                showShelfPicker(shelfList, shelfNameText, shelfListLayout);
            } else if (view == expressListLayout) {
                //选择快递
                showExpressPicker(expressNameText, expressIdText, expressListLayout);
            } else if (view == phoneArrowLayout) {
                //显示联想手机
                showPhonePicker(storePhones, phoneLayout);
            }
        }
    };

    /**
     * Filled by loadShelfList. showShelfPicker reads it, and ocrCallback compares scanned "HJ"
     * codes against each entry's detail field.
     */
    ArrayList<Detail> shelfList = new ArrayList<>();

    /**
     * Also called again from the whitelist dialog. Each call rereads every field, so any edits
     * made while the dialog was open are what gets sent.
     */
    protected void submitWarehousing(String whiteIsInBound, String expId) {
        if (user == null) {
            ToastUtils.showMessage("登录过期");
            return;
        }
        // A rapid second tap is dropped so the same parcel is not submitted twice.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        final String phone1 = phone1Edit.getText().toString().trim();
        final String phone2 = phone2Edit.getText().toString().trim();
        final String expCode = expCodeEdit.getText().toString().trim();

        // The prefix is not trimmed and must be digits, because Integer.parseInt runs on it below.
        final String todayStr = todayEdit.getText().toString();

        String pickupCode = shelfCodeText.getText().toString().trim();
        String realShelfCode, showShelfCode;
        //当前日期为空  说明设置不设置待取号前缀
        if (!StringUtils.isBlank(todayStr)) {
            realShelfCode = todayStr + pickupCode;
            //如果为一位数 最前面加上一个零
            // Leading zeros are dropped without parsing: under code type 1 the code may end in
            // letters, and a long one would not fit an int.
            if (Integer.parseInt(todayStr) < 10) {
                showShelfCode = "0" + realShelfCode.replaceFirst("^0+(?!$)", "");
            } else {
                showShelfCode = realShelfCode.replaceFirst("^0+(?!$)", "");
            }
        } else {
            realShelfCode = pickupCode;
            showShelfCode = "00" + pickupCode;
        }
        // This can only be blank when the prefix is blank too. A blank pickupCode behind a typed
        // prefix is caught by the check further down.
        if (StringUtils.isBlank(realShelfCode)) {
            ToastUtils.showError("取件码不能为空");
            return;
        }
        final String shelfId = shelfIdText.getText().toString().trim();
        Log.e(TAG, "shelfId:" + shelfId);
        if (StringUtils.isBlank(shelfId)) {
            ToastUtils.showError("请选择货架号");
            return;
        }
        if (StringUtils.isBlank(pickupCode)) {
            ToastUtils.showError("取件号后四位不能为空");
            return;
        }
        // "0000" is treated the same as having no courier selected.
        if (StringUtils.isBlank(expId) || "0000".equals(expId)) {
            ToastUtils.showError("请选择快递公司");
            return;
        }
        if (StringUtils.isBlank(expCode)) {
            ToastUtils.showError("面单号不能为空");
            return;
        }
        if (expCode.length() < 7 || expCode.length() > 30) {
            ToastUtils.showError("请输入正确的条码");
            return;
        }
        if (StringUtils.isBlank(phone1 + phone2)) {
            ToastUtils.showError("手机号不能为空");
            return;
        }
        // The test runs on the two parts joined together, so a seven-digit part plus a four-digit
        // part must form a valid mobile number.
        if (!StringUtils.isMobilePhone(phone1 + phone2)) {
            ToastUtils.showError("手机号格式不正确");
            return;
        }
        // The number is remembered locally once it passes the format checks, before the request is
        // sent. So it is kept for suffix lookup even if the submission then fails.
        if (StringUtils.isBlank(PhoneDbUtils.findPhone(phone1 + phone2))) {
            PhoneDbUtils.insertPhone(phone1 + phone2);
        }
        LogUtils.debug(TAG, "expId:" + expId);
        Map<String, String> params = new HashMap<>();
        params.put("expId", expId);
        params.put("telPhone", phone1 + phone2);
        params.put("expCode", expCode);
        params.put("shelfId", shelfId);
        params.put("whiteIsInbound", whiteIsInBound);
        // The server receives realShelfCode. showShelfCode is used only to work out the next code
        // after a success.
        params.put("shelfCode", realShelfCode + "");

        // The server expects the data field as a JSON array holding a single record.
        String json = "[" + JsonUtils.mapToJsonString(params) + "]";
        MultipartBody body = (new MultipartBody.Builder()).setType(MultipartBody.FORM).addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("data", json).build();

        Observable<String> observable = ApiFactory.getInstance().createApi(MobileApi.class, Defaults.STRING_TYPE).submitWarehousing(body);
        ApiFactory.getInstance().setObservable(activity, observable, true, true, new RxCallback<String>() {
            @Override
            public void onComplete() {
                Log.e(TAG, "onCompleted s:");
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "submitWarehousing s:" + e.toString());
            }

            @Override
            public void onNext(String s) {
                //入库统计
                MobclickAgent.onEvent(activity, "ocrEvent1", (Map<String, String>) null);
                Log.e(TAG, "submitWarehousing s:" + s);
                JsonObject jsonObject = JsonUtils.parseJson(s);
                int code = JsonUtils.getInt(jsonObject, "code");
                String msg = JsonUtils.getString(jsonObject, "msg");
                // Code 0 means the request was handled. A non-empty reason on the first expInfo
                // entry means the parcel was not stored, so the fields are kept for correction.
                // Code 2 asks for whitelist confirmation, code 3 is ignored, and any other code
                // shows the server message.
                if (code == 0) {
                    JsonArray jsonArray = JsonUtils.getJsonArray(jsonObject, "expInfo");
                    // expInfo must have at least one entry when code is 0, because get(0) is read
                    // without a size check.
                    Log.e(TAG, "submitWarehousing s:" + jsonArray.get(0).getAsJsonObject().toString());
                    JsonObject jObject = jsonArray.get(0).getAsJsonObject();
                    String reason = JsonUtils.getString(jObject, "reason");
                    Log.e(TAG, "submitWarehousing reason:" + reason);
                    //返回原因时只提示原因
                    if (!TextUtils.isEmpty(reason) && !"null".equals(reason)) {
                        Log.e(TAG, "submitWarehousing reason: !NULL");
                        ToastUtils.showMessage(reason);
                    } else {
                        BaiduSpeakUtils.getInstance(activity).bsSpeak("入库成功");
                        phone1Edit.setText("");
                        expCodeEdit.setText("");
                        phone2Edit.setText("");
                        // Under code type 1 the pickup code always comes from the waybill, so
                        // nothing is advanced or saved.
                        if (Integer.parseInt(user.getCodeType()) != 1) {
                            // The next pickup code is derived from the shown code. It is stored
                            // together with "day-prefix" in pickupcode2, which initDefaults uses
                            // to decide whether the typed prefix is still valid.
                            String newShelfCode = StringUtils.addToSerial(showShelfCode, 1);
                            shelfCodeText.setText(newShelfCode);
                            SpUtils.putStringPref("User", activity, "pickupcode", newShelfCode);
                            SpUtils.putStringPref("User", activity, "pickupcode2", datePrefix + "-" + todayStr);
                        }
                    }
                } else if (code == 2) {
                    final BsDialogShowTxt txt = new BsDialogShowTxt(activity, "白名单包裹,是否继续入库？");
                    // Declining is handled like a success on the device: the form is cleared and
                    // the pickup code advances, but no further request is sent.
                    txt.setOnBsCancelListener(() -> {
                        txt.dismiss();
                        BaiduSpeakUtils.getInstance(activity).bsSpeak("不入库");
                        ToastUtils.showMessage("不入库");
                        phone1Edit.setText("");
                        expCodeEdit.setText("");
                        phone2Edit.setText("");
                        if (Integer.parseInt(user.getCodeType()) != 1) {
                            String newShelfCode = StringUtils.addToSerial(showShelfCode, 1);
                            shelfCodeText.setText(newShelfCode);
                            SpUtils.putStringPref("User", activity, "pickupcode", newShelfCode);
                            SpUtils.putStringPref("User", activity, "pickupcode2", datePrefix + "-" + todayStr);
                        }
                    });
                    txt.setOnOkListener(
                            () -> {
                                // Confirming resubmits the same form with whiteIsInbound set to
                                // "yes", reading the courier id again at that moment.
                                submitWarehousing("yes", expressIdText.getText().toString().trim());
                                txt.dismiss();
                            }
                    );
                    txt.show();
                    // The window attributes are adjusted after show(), stretching the dialog to
                    // the full display width.
                    WindowManager.LayoutParams layoutParams = txt.getWindow().getAttributes();
                    layoutParams.width = activity.getWindowManager().getDefaultDisplay().getWidth();
                    txt.getWindow().setAttributes(layoutParams);
                } else if (code != 3 && StringUtils.isNotBlank(msg)) {
                    ToastUtils.showError(msg);
                }
            }
        });
    }

    /**
     * Takes a fresh getUser result instead of the user field. With no user it returns without a
     * request, and shelfList stays empty.
     */
    private void loadShelfList() {
        User user = activity.getUser();
        if (user == null) {
            return;
        }
        MultipartBody body = (new MultipartBody.Builder()).setType(MultipartBody.FORM).addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_()).build();
        Observable<String> observable = ApiFactory.getInstance().createApi(MobileApi.class, Defaults.STRING_TYPE).getShelfList(body);
        ApiFactory.getInstance().setObservable(activity, observable, false, true, new RxCallback<String>() {
            @Override
            public void onNext(String s) {
                Log.e("HJ", "s:" + s);
                JsonObject jsonObject = JsonUtils.parseJson(s);
                int code = JsonUtils.getInt(jsonObject, "code");
                if (code == 0) {
                    //解析json
                    JsonObject data = JsonUtils.parseJsonChild(s, "data");
                    JsonArray jsonArray = JsonUtils.getJsonArray(data, "list");
                    // The list is cleared before refilling, so a reload never duplicates entries.
                    // On a non-zero code the previous list is kept.
                    shelfList.clear();
                    if (jsonArray.size() > 0) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject jObject = jsonArray.get(i).getAsJsonObject();
                            Detail detail = new Detail();
                            detail.setNumber(JsonUtils.getInt(jObject, "id"));
                            detail.setRank(JsonUtils.getInt(jObject, "shelfCount"));
                            detail.setLabel(JsonUtils.getString(jObject, "shelfName"));
                            // The shelf's barcode is kept in detail, and ocrCallback matches
                            // scanned "HJ" codes against it.
                            detail.setDetail(JsonUtils.getString(jObject, "barCode"));
                            shelfList.add(detail);
                            // The first shelf is auto-selected only when no shelf id was restored
                            // from preferences in initDefaults.
                            if (StringUtils.isBlank(shelfIdText.getText().toString())) {
                                if (jsonArray.size() > 0 && i == 0) {
                                    shelfNameText.setText(shelfList.get(i).getLabel());
                                    shelfIdText.setText(shelfList.get(i).getNumber() + "");
                                }
                            }
                        }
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

    //寄存地选择框
    private void showShelfPicker(final ArrayList<Detail> shelfList, final TextView textView, final LinearLayout layout) {
        final ArrayList<String> items = new ArrayList<String>();
        final ArrayList<String> itemCodes = new ArrayList<String>();
        for (int i = 0; i < shelfList.size(); i++) {
            items.add(shelfList.get(i).getLabel());
            itemCodes.add(shelfList.get(i).getNumber() + "");
        }

        PopupSpinnerWindow window = new PopupSpinnerWindow(activity);
        window.show(layout, items);
        window.setOnItemSelectedListenter(new PopupSpinnerWindow.OnItemSelectedListenter() {
            @Override
            public void onItemSelected(View parent, int position) {
                textView.setText(items.get(position));
                shelfIdText.setText(itemCodes.get(position));
                // The choice is persisted so initDefaults restores it the next time the fragment
                // opens.
                SpUtils.putStringPref("User", activity, "scanShelfName", items.get(position));
                SpUtils.putStringPref("User", activity, "scanShelfId", itemCodes.get(position));
            }
        });
    }

    /**
     * 获取快递列表后展示给用户的列表
     */
    protected abstract void showExpressPicker(TextView nameView, TextView idView, LinearLayout anchorLayout);

    //手机号选择框
    private void showPhonePicker(final ArrayList<StorePhone> storePhones, final LinearLayout layout) {
        final ArrayList<String> phones = new ArrayList<String>();
        // Null is returned early. This happens when the arrow is tapped before any suffix lookup
        // has stored a result.
        if (null == storePhones) {
            return;
        }
        for (int i = 0; i < storePhones.size(); i++) {
            phones.add(storePhones.get(i).getPhone() + "");
        }
        PopupSpinnerWindow window = new PopupSpinnerWindow(activity);
        window.show(layout, phones);
        window.setOnItemSelectedListenter(new PopupSpinnerWindow.OnItemSelectedListenter() {
            @Override
            public void onItemSelected(View parent, int position) {
                // The full number is put into phone1Edit, and its seven-character LengthFilter
                // keeps only the first seven digits. The suffix already matches because the list
                // was searched by it.
                phone1Edit.setText(phones.get(position));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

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
        SpeechHelper.releaseAll();
        if (ocrFragment != null) {
            ocrFragment.onDestroy();
        }
    }

    /**
     * Starts false, so until the first visibility report the OCR path assumes the keyboard is
     * hidden.
     */
    private boolean softInputShown = false;

    @Override
    public void onKeyboardVisibilityChanged(boolean isVisible) {

        // The OCR callback reads this to decide whether to force the keyboard open.
        softInputShown = isVisible;
    }

    /**
     * Called at the very end of initViews, once the defaults have been restored and the shelf
     * request has been started.
     */
    protected abstract void resetText();
}
