/*
 * Runs a parcel check-in screen: a barcode scanner page, phone, waybill, shelf and courier fields,
 * and a submit button that posts one stored parcel to the server. initViews sets things up in a
 * fixed order: register the scanner page, locate it, bind views, restore defaults from the "User"
 * preferences, attach listeners, then load the shelf list. Scans, voice input and text watchers
 * fill the fields and move focus between the 7-digit and 4-digit halves of the phone number. The
 * selected shelf and courier ids are kept in two off-screen TextViews that the scan callback and
 * submitWarehousing read. A successful submit clears the inputs, advances the pickup serial and
 * saves it for the next session.
 */
package cn.sydano.bsindex.warehousing;

import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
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

import cn.dalviza.zbar.core.ScanCallback;
import cn.sydano.bsbase.RetrofitHelper;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.ExpressInfo;
import cn.sydano.bsbase.model.StorePhone;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.scan.ScanFragment;
import cn.sydano.bsbase.utils.DateFormatUtils;
import cn.sydano.bsbase.utils.DisplayUtils;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.LogUtils;
import cn.sydano.bsbase.utils.PhoneDbUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.SpeechHelper;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.ClearEditText;
import cn.sydano.bsbase.weight.Dialog.BsDialogShowTxt;
import cn.sydano.bsbase.weight.PopupSpinnerWindow;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.activity.FZScanWarehousingActivity;
import cn.sydano.bsindex.api.MobileApi;
import cn.sydano.bsindex.model.Detail;

import com.baidu.tts.bsspeak.BaiduEventManager;
import com.baidu.tts.bsspeak.BaiduSpeakUtils;
import com.baidu.tts.bsspeak.baiduevent.BaiduEventDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 扫码入库页面
 */
public class WarehousingFragment extends KeyboardAdjustFragment {
    /**
     * Host activity, assigned in bindViews; it supplies the logged-in user, the selected courier
     * list, and the Context for preferences, popups, dialogs and speech.
     */
    private FZScanWarehousingActivity activity;
    private View rootView;
    private IconTextView voiceIcon;
    private ClearEditText phone1Edit;
    private ClearEditText phone2Edit;
    private ClearEditText expCodeEdit;
    private TextView expNameView;
    private TextView shelfCodeView;
    private TextView shelfNameView;
    private View lineView;
    private LinearLayout phone2Layout;
    private LinearLayout phoneArrowLayout;
    private LinearLayout phoneLayout;
    private TextView shelfIdView;
    private TextView expIdView;
    private TextView submitView;
    private LinearLayout shelfListLayout;
    private LinearLayout expListLayout;
    private ImageView ocrView;
    private LinearLayout scanLayout;
    private FrameLayout ocrFrame;
    private ScrollView scrollView;
    private EditText todayEdit;
    /**
     * Today's day of month as text. initDefaults sets it, and submitWarehousing saves it as the
     * "day" half of the "pickupcode2" record so the prefix can be restored on the same day.
     */
    private String pickupPrefix;
    /**
     * 当前登陆的用户信息
     */
    private User user;

    private int counter = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_warehousing;
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {
        // Records the keyboard state so barcodeListener only toggles the soft keyboard when it is
        // hidden; toggling it while shown would close it.
        softInputShown = visible;
    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup parent){
        // Returning null means no data binding object is created for this layout; views are looked
        // up by id in bindViews.
        return null;
    }

    @Override
    public void initViews() {
        // The order matters. bindListeners uses scanFragment, which is found only after the page
        // is added and committed. initDefaults writes into views from bindViews. loadShelfList
        // runs last because its callback checks shelfIdView, which initDefaults may already have
        // filled.
        rootView = getView();
        // Puts the scanner page into the ll_in_scan_comp container; commitPages returns the keys
        // under which pages are cached, and findScannerFragment uses them.
        addPage(ScanFragment.class, R.id.ll_in_scan_comp);
        List<String> pages = commitPages();
        findScannerFragment(pages);
        bindViews();
        initDefaults();
        bindListeners();
        loadShelfList();

    }

    private void bindViews() {
        if (getActivity() instanceof FZScanWarehousingActivity) {
            this.activity = (FZScanWarehousingActivity) getActivity();
        }
        // The user's code type decides how the pickup code is made: 1 means it comes from the
        // waybill number (see expCodeWatcher), and any other value means a serial that is advanced
        // after each submit.
        user = activity.getUser();
        voiceIcon = (IconTextView) rootView.findViewById(R.id.ictv_order_in_voice1);
        todayEdit=(EditText) rootView.findViewById(R.id.et_warehous_today);
        phone1Edit = (ClearEditText) rootView.findViewById(R.id.clet_order_in_userphone1);
        phone2Edit = (ClearEditText) rootView.findViewById(R.id.clet_order_in_userphone2);
        expCodeEdit = (ClearEditText) rootView.findViewById(R.id.clet_order_in_expcode);
        expNameView = (TextView) rootView.findViewById(R.id.tv_in_express_name);
        shelfCodeView = (TextView) rootView.findViewById(R.id.clet_order_in_shelf_code);
        // With code type 1 the shelf code is filled automatically from the last four characters of
        // the waybill, so the field is made neither editable nor focusable.
        if (Integer.parseInt(user.getCodeType()) == 1) {
            shelfCodeView.setEnabled(false);
            shelfCodeView.setFocusable(false);
        }
        shelfNameView = (TextView) rootView.findViewById(R.id.tv_in_shelf_name);
        lineView = rootView.findViewById(R.id.view_line);
        phone2Layout = (LinearLayout) rootView.findViewById(R.id.ll_user_phone2);
        phoneArrowLayout = (LinearLayout) rootView.findViewById(R.id.ll_user_phone_arrow);
        phoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_user_phone);

        // These views are never added to the layout. They only hold the selected shelf id and
        // courier id as text, which submitWarehousing, barcodeListener and checkExpress read.
        shelfIdView = new TextView(activity);
        expIdView = new TextView(activity);

        submitView = (TextView) rootView.findViewById(R.id.tv_order_in_submit);
        shelfListLayout = (LinearLayout) rootView.findViewById(R.id.ll_shelf_list);
        expListLayout = (LinearLayout) rootView.findViewById(R.id.ll_express_list);
        ocrView = (ImageView) rootView.findViewById(R.id.iv_ocr);
        scanLayout = (LinearLayout) rootView.findViewById(R.id.ll_in_scan_comp);
        ocrFrame = (FrameLayout) rootView.findViewById(R.id.fl_ocr);
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_warehousing);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void loadData() {
    }

    private void initDefaults() {
        scanLayout.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        phone2Layout.setVisibility(View.VISIBLE);
        // The phone number is entered in two parts: the first seven digits here, and the last four
        // in phone2Edit.
        phone1Edit.setHint("请输入手机号前七位");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.
                MATCH_PARENT, 1.3f);
        params.setMargins(DisplayUtils.dpToPx(activity, 15), 0, 0, 0);
        phoneLayout.setLayoutParams(params);
        phone1Edit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Filters also apply to setText, so code that writes a full 11-digit number here keeps
        // only the first seven digits. The last four are then written to phone2Edit separately.
        phone1Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7) {
        }});

        //获取当前日期中的日
         pickupPrefix=DateFormatUtils.getToday().split("-")[2];
        //获取SP中存储的取件码前缀记录（日期-前缀）
        String pickupCodeSp2=SpUtils.getStringPref("User",activity,"pickupcode2");
        // The prefix defaults to today's day of month, the third "-"-separated field of
        // getToday(). A saved "day-prefix" record is reused only when its day equals today's:
        // "07-05" gives "05" on day 07 and "08" on day 08; "07-", saved with an empty prefix,
        // gives "" on day 07.
        String preFix;
        if(StringUtils.isBlank(pickupCodeSp2)){
            preFix=pickupPrefix;
        }else {
            //记录中保存的日期
            String savedDay=pickupCodeSp2.split("-")[0];
            //与当前日期相同时沿用记录中的前缀
            if(pickupPrefix.equals(savedDay)){
                // The -1 limit keeps a trailing empty field: "07-".split("-") gives only ["07"],
                // and index 1 would throw, while the -1 limit gives ["07", ""].
                preFix=pickupCodeSp2.split("-", -1)[1];
                LogUtils.debug("pickupCode2.substring(1);"+preFix);
            }else {
                //否则使用当前日期作为前缀
                preFix=pickupPrefix;
                LogUtils.debug("pickupCode2.substring(2);"+preFix);
            }
        }

        //默认取件码来自缓存记录
        String pickCode=SpUtils.getStringPref("User",activity,"pickupcode");
        shelfCodeView.setText(pickCode);
        todayEdit.setText(preFix);

        String shelfName  =  SpUtils.getStringPref("User", activity, "scanShelfName");
        String shelfId  =  SpUtils.getStringPref("User", activity, "scanShelfId");
        // A saved shelf is restored only when both name and id exist; otherwise shelfIdView stays
        // blank and loadShelfList picks the first shelf.
        if (StringUtils.isNotBlank(shelfId) && StringUtils.isNotBlank(shelfName)) {
            shelfNameView.setText(shelfName);
            shelfIdView.setText(shelfId);
        }

        String expName  =  SpUtils.getStringPref("User", activity, "scanExpCompress");
        String expId  =  SpUtils.getStringPref("User", activity, "scanExpCompressId");

        // Restores the last courier chosen in showExpressPicker. Its id also decides whether
        // scanned waybills trigger checkExpress.
        if (StringUtils.isNotBlank(expId) && StringUtils.isNotBlank(expName)) {
            expNameView.setText(expName);
            expIdView.setText(expId);
        }
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        scanFragment.setRequestCode(3);
        // Scan results arrive in barcodeListener; the handlers below restart scanning with
        // scanFragment.onStart().
        scanFragment.setScanCallback(barcodeListener);
        voiceIcon.setOnClickListener(clickListener);
        submitView.setOnClickListener(clickListener);
        shelfListLayout.setOnClickListener(clickListener);
        expListLayout.setOnClickListener(clickListener);
        phoneArrowLayout.setOnClickListener(clickListener);
        phone1Edit.addTextChangedListener(phone1Watcher);
        phone2Edit.addTextChangedListener(phone2Watcher);
        expCodeEdit.addTextChangedListener(expCodeWatcher);
        // Clearing the last-four field with its delete icon also clears the first seven, so both
        // halves of the number are reset together.
        phone2Edit.addDelOnclickListener(new ClearEditText.delOnclickListener() {
            @Override
            public void onClick() {
                phone1Edit.setText("");
            }
        });
        scanFragment.setRescanListener(new ScanFragment.RescanListener() {
            @Override
            public void onRescan() {
                // Restarts scanning and hides the keyboard opened for phone entry, so the next
                // parcel can be scanned.
                scanFragment.onStart();
                InputMethodManager imm = (InputMethodManager) getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                // 隐藏输入法
                imm.hideSoftInputFromWindow(phone2Edit.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // Registers the base class's layout listener on the decor view, giving it the two phone
        // fields, the submit button and the scroll view.
        activity.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(createLayoutListener(activity
                                .getWindow()
                                .getDecorView(), phone1Edit, phone2Edit, submitView,
                        scrollView));
    }

    private void findScannerFragment(List<String> pages) {
        // Checks every committed page and keeps the last ScanFragment it finds. If none is found,
        // scanFragment is left as it was.
        for (String key : pages) {
            Object object = getCached(key);
            if (object instanceof ScanFragment) {
                scanFragment = (ScanFragment) object;
            }
        }
    }

    private boolean softInputShown = false;

    ScanCallback barcodeListener = new ScanCallback() {

        @Override
        public void onScanResult(String barcode, Bitmap bitmap, int type) {
            //判断扫码类型：快递,货架
            String prefix=barcode.substring(0, 2);
            if("HJ".equals(prefix)){
                phone2Edit.setFocusable(true);
                phone2Edit.requestFocus();
                // Linear search for the shelf whose barCode (stored in Detail.detail) equals the
                // scan. No match leaves the current shelf selected. If the shelf list has not
                // loaded yet, nothing can match.
                for (int i = 0; i < shelfList.size(); i++) {
                    //按条码匹配货架
                    if (barcode.equals(shelfList.get(i).getDetail())) {
                        shelfNameView.setText(shelfList.get(i).getLabel());
                        shelfIdView.setText(shelfList.get(i).getNumber() + "");
                        Log.e("HJ", "barcode:" + barcode + " id" + shelfList.get(i).getDetail());
                    }
                }
                // A shelf scan does not start a submit, so scanning resumes at once for the
                // parcel's waybill.
                scanFragment.onStart();
            } else {
                phone2Edit.setFocusable(true);
                phone2Edit.requestFocus();
                // Setting the waybill fires expCodeWatcher, which under code type 1 also fills the
                // shelf code. Focus is already on the last-four field for phone entry.
                expCodeEdit.setText(barcode);

                String expId = expIdView.getText().toString();

                // Only for courier id "272" is the phone number fetched from the server by
                // waybill; for other couriers it is typed or spoken.
                if ("272".equals(expId)) {
                    checkExpress(barcode);
                }
            }
            if (!softInputShown) {
                InputMethodManager imm = (InputMethodManager) getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    };

        /**
         * Posts the waybill and current courier id as JSON to getPhoneFromExp. A failed request is
         * only logged.
         */
        private void checkExpress(String expCode) {
        JSONObject jsonObjectParma = new JSONObject();
        try {
            jsonObjectParma.put("expCode", expCode);
            jsonObjectParma.put("expId", expIdView.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(tag, "json : " + jsonObjectParma.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset" +
                "=utf-8"), jsonObjectParma.toString());

        RetrofitHelper.getInstance()
                .create(cn.sydano.bsbase.e.MobileApi.class)
                .getPhoneFromExp(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e(tag, "onCompleted : ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(tag, "e : " + e.getMessage());
                    }

                    @Override
                    public void onNext(String s) {
                        handleResponse(s);
                    }

                    public void handleResponse(String s) {
                        JsonObject jsonObjectResult = JsonUtils.parseJson(s);
                        int code = JsonUtils.getInt(jsonObjectResult, "code");
                        // On code 0, "msg" holds the phone number. For "13812345678", phone1Edit's
                        // length filter keeps "1381234" and phone2Edit gets "5678". Writing four
                        // digits to phone2Edit then fires phone2Watcher.
                        if (code == 0) {
                            String telPhone = JsonUtils.getString(jsonObjectResult, "msg");
                            phone1Edit.setText(telPhone);
                            phone2Edit.setText(telPhone.substring(7));
                        }
                        Log.e(tag, "s : " + s);

                    }
                });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The submit button is matched by id; the other controls are matched by reference to
            // the bound views.
            int id = v.getId();
            if (v == voiceIcon) {
                BaiduEventManager instance = BaiduEventManager.getInstance(activity,
                        new BaiduEventManager.OnBaiduResult() {
                            @Override
                            public void onResult(String result) {
                                // Routes the recognized speech by length. Four characters are the
                                // last four digits. More than seven is split, so "13812345678"
                                // gives "1381234" (after the length filter) and "5678". Anything
                                // else goes to the first field and clears the last four.
                                if (result.length() == 4) {
                                    phone2Edit.setText(result);
                                } else if (result.length() > 7) {
                                    phone1Edit.setText(result);
                                    phone2Edit.setText(result.substring(7));
                                } else {
                                    phone2Edit.setText("");
                                    phone1Edit.setText(result);
                                }
                            }
                        },
                        new BaiduEventDialog(activity));
                instance.start();
            } else if (id == R.id.tv_order_in_submit) {
                // First attempt, with an empty whitelist flag; the whitelist dialog in
                // submitWarehousing resubmits with "yes".
                submitWarehousing("");
            } else if (v == shelfListLayout) {
                // The shelf picker lists the last loaded shelfList. The phone arrow reopens the
                // last local phone matches kept in storePhones.
                showShelfPicker(shelfList, shelfNameView, shelfListLayout);
            } else if (v == expListLayout) {
                showExpressPicker(expNameView, expIdView, expListLayout);
            } else if (v == phoneArrowLayout) {
                showPhonePicker(storePhones, phoneLayout);
            }
        }
    };


    TextWatcher phone1Watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int
                after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // After seven digits focus moves to the last-four field. An emptied field hides the
            // arrow that reopens the phone matches.
            if (s.length() == 7) {
                phone2Edit.setFocusable(true);
                phone2Edit.requestFocus();
            }
            if (s.length() == 0) {
                phoneArrowLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Static, so it is shared by every instance of this screen. It holds the last search results
     * from phone2Watcher, which the arrow button shows again.
     */
    private static ArrayList<StorePhone> storePhones;
    TextWatcher phone2Watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int
                after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Four digits trigger a search of the local phone store, which submitWarehousing fills
            // with each new number. Any matches open a picker and show the arrow. Focus then moves
            // back to the first field so the remaining digits can be typed or picked.
            if (s.length() == 4) {
                storePhones = PhoneDbUtils.searchPhones(s.toString());
                if (storePhones != null && storePhones.size() > 0) {
                    showPhonePicker(storePhones, phoneLayout);

                    phoneArrowLayout.setVisibility(View.VISIBLE);
                } else {
                    phoneArrowLayout.setVisibility(View.GONE);
                }
                phone1Edit.setFocusable(true);
                phone1Edit.requestFocus();
            }
            if (s.length() == 0) {
                phoneArrowLayout.setVisibility(View.GONE);
            }
        }
    };

    TextWatcher expCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int
                after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Under code type 1 the shelf code is the waybill's last four characters:
            // "YT1234567890" gives "7890", while "123" stays "123". Clearing the waybill clears
            // the code too.
            if (Integer.parseInt(user.getCodeType()) == 1) {
                String shelfCode  = s.toString();
                if (shelfCode.length() <= 4) {
                    shelfCodeView.setText(shelfCode);
                } else {
                    shelfCodeView.setText(shelfCode.substring(shelfCode.length() - 4, shelfCode.length()));
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Builds two pickup codes: shelfCode, which is sent, and serialCode, which is advanced after a
     * submit. It then validates the fields, saves the phone locally, posts the parcel and handles
     * three outcomes: stored, whitelist parcel, or rejected.
     */
    private void submitWarehousing(final String whiteIsInbound) {

        if (user == null) {
            ToastUtils.showMessage("登录过期");
            return;
        }

        final String phone1 = phone1Edit.getText().toString().trim();
        final String phone2 = phone2Edit.getText().toString().trim();
        final String expCode = expCodeEdit.getText().toString().trim();
        //取件码前缀
        final String prefix=todayEdit.getText().toString().trim();
        String shelfCodeTemp = shelfCodeView.getText().toString().trim();
        String shelfCode=shelfCodeTemp;
        //用于递增的取件码
        String serialCode;
        //前缀为空时以00补位，仅用于递增
        if(TextUtils.isEmpty(prefix)){
            // With no prefix the code is sent as typed, and only the serial gets "00" in front:
            // "012" is sent as "012", and "00012" is kept for the next increment.
            serialCode="00"+shelfCodeTemp;
        }else{//否则拼接前缀与取件码
            shelfCode=prefix+shelfCodeTemp;
            // Leading zeros are dropped, as parsing a number would, but the code is not parsed:
            // under code type 1 it may end in letters, and a long one would not fit an int. A
            // prefix below 10 then gets exactly one zero back: "5"+"012" gives "5012" and then
            // "05012", "05"+"012" gives the same, and "15"+"012" gives "15012".
            if(Integer.parseInt(prefix)<10){
                shelfCode="0"+shelfCode.replaceFirst("^0+(?!$)", "");
            }else{
                shelfCode=shelfCode.replaceFirst("^0+(?!$)", "");
            }
            // With a prefix, the next code continues from the full prefixed code that was sent.
            serialCode=shelfCode;
        }

        if (StringUtils.isBlank(shelfCode)) {
            ToastUtils.showError("取件码不能为空");
            return;
        }
        // Final copy for the response callbacks below, which advance it after the submit.
        final String shelfCodeFinal  = serialCode;
        //切记如果小于十，那数字变成01，或以上的那么是2位数，此时不会变化

        String shelfId = shelfIdView.getText().toString().trim();



        String expId = expIdView.getText().toString().trim();

        // Checks run in this order, and the first failure shows its message and stops the submit.
        if (StringUtils.isBlank(shelfId)) {
            ToastUtils.showError("请选择货架号");
            return;
        }
        if (StringUtils.isBlank(shelfCode)) {
            ToastUtils.showError("取件号不能为空");
            return;
        }
        if (StringUtils.isBlank(expId)) {
            ToastUtils.showError("请选择快递公司");
            return;
        }

        if (StringUtils.isBlank(expCode)) {
            ToastUtils.showError("面单号不能为空");
            return;
        }
        // Waybill numbers must be 7 to 30 characters. A rejected one also restarts scanning so the
        // parcel can be scanned again.
        if(expCode.length()<7||expCode.length()>30){
            ToastUtils.showError("请输入正确的条码");
            scanFragment.onStart();
            return;
        }

        // The two halves must total 11 characters, as in 7 + 4; the length filter keeps the first
        // field from holding the whole number alone.
        if (StringUtils.isBlank(phone1 + phone2)) {

            ToastUtils.showError("手机号不能为空");
            return;
        } else if ((phone1 + phone2).length() != 11) {

            ToastUtils.showError("手机号格式不正确");
            return;
        }
        // Adds the number to the local phone store only if it is new; phone2Watcher later finds it
        // from its last four digits.
        if (StringUtils.isBlank(PhoneDbUtils.findPhone(phone1 + phone2))) {
            PhoneDbUtils.insertPhone(phone1 + phone2);
        }
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("expId", expId);
        dataMap.put("telPhone", phone1 + phone2);
        dataMap.put("expCode", expCode);
        dataMap.put("shelfId", shelfId);
        dataMap.put("shelfCode", shelfCode);
        // whiteIsInbound is "" on the first attempt and "yes" when the whitelist dialog is confirmed.
        dataMap.put("whiteIsInbound", whiteIsInbound);
        // The server takes a list of parcels, so the single record is wrapped in a one-element
        // JSON array.
        String json = "[" + JsonUtils.mapToJsonString(dataMap) + "]";
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("data", json)
                .build();
        Observable<String> observable = ApiFactory.getInstance().createApi(MobileApi.class,
                Defaults.STRING_TYPE).onShelfScanf(requestBody);
        ApiFactory.getInstance().setObservable(activity, observable,  true,
                true,
                new RxCallback<String>() {

                    @Override
                    public void onNext(String s) {
                        Log.e(tag, "submitWarehousing: " + s);

                        JsonObject jsonObjectResult = JsonUtils.parseJson(s);
                        int code = JsonUtils.getInt(jsonObjectResult, "code");
                        String msg = JsonUtils.getString(jsonObjectResult, "msg");
                        // Code 0 means the request was accepted, but the first expInfo entry can
                        // still give a reason for not storing the parcel. A reason that is
                        // non-empty and not the literal text "null" is shown, and the fields are
                        // left filled so they can be corrected.
                        if (code == 0) {

                            JsonArray jsonArray = 
                                    JsonUtils.getJsonArray(jsonObjectResult,"expInfo");
                            Log.e(tag, "submitWarehousing s:" + jsonArray.get(0).getAsJsonObject().toString());
                            String reason=JsonUtils.getString(jsonArray.get(0).getAsJsonObject(),"reason");
                            Log.e(tag, "submitWarehousing reason:" + reason);

                            if(!TextUtils.isEmpty(reason)&&!"null".equals(reason)){
                                Log.e(tag, "submitWarehousing reason: !NULL");
                                ToastUtils.showMessage(reason);
                                return;
                            }


                            BaiduSpeakUtils.getInstance(activity).bsSpeak("入库成功");
                            phone1Edit.setText("");
                            phone2Edit.setText("");
                            expCodeEdit.setText("");
                            // Only serial-type codes advance. Under code type 1 the next waybill
                            // supplies the code. The new serial and the "day-prefix" record are
                            // both saved for initDefaults to restore.
                            if (Integer.parseInt(user.getCodeType()) != 1) {
                                String newShelfCode = StringUtils.addToSerial(shelfCodeFinal, 1);
                                shelfCodeView.setText(newShelfCode);
                                //保存最近的取件号到本地
                                SpUtils.putStringPref("User", activity, "pickupcode",
                                        newShelfCode);
                                //保存输入框中的取件前缀
                                SpUtils.putStringPref("User", activity, "pickupcode2",
                                        pickupPrefix+"-"+prefix);
                            }

                            scanFragment.onStart();
                        } else if (code == 2) {

                            final BsDialogShowTxt showTxt = new BsDialogShowTxt(activity, "白名单包裹,是否继续入库？");

                            showTxt.setOnBsCancelListener(new BsDialogShowTxt.OnBsCancelListener() {
                                @Override
                                public void onCancel() {
                                    showTxt.dismiss();

                                    BaiduSpeakUtils.getInstance(activity).bsSpeak("不入库");
                                    ToastUtils.showMessage("不入库");
                                    phone1Edit.setText("");
                                    expCodeEdit.setText("");
                                    phone2Edit.setText("");
                                    if (Integer.parseInt(user.getCodeType()) != 1) {
                                        String newShelfCode = 
                                                StringUtils.addToSerial(shelfCodeFinal, 1);
                                        shelfCodeView.setText(newShelfCode);
                                        //保存最近的取件号到本地
                                        SpUtils.putStringPref("User", activity, "pickupcode",
                                                newShelfCode);
                                        //保存输入框中的取件前缀
                                        SpUtils.putStringPref("User", activity, "pickupcode2",
                                                pickupPrefix+"-"+prefix);
                                    }
                                }
                            });
                            showTxt.setOnOkListener(new BsDialogShowTxt.OnOkListener() {
                                @Override
                                public void onOK() {
                                    submitWarehousing("yes");
                                    showTxt.dismiss();
                                }
                            });
                            showTxt.show();
                            // The dialog is stretched to the full screen width after show(), when
                            // its window attributes are available.
                            WindowManager.LayoutParams layoutParams = showTxt.getWindow().getAttributes();
                            layoutParams.width = activity.getWindowManager().getDefaultDisplay().
                                    getWidth();
                            showTxt.getWindow().setAttributes(layoutParams);

                        } else {
                            // For any other code the server message is shown if present, and
                            // scanning restarts with the fields kept.
                            if (StringUtils.isNotBlank(msg)) {
                                ToastUtils.showError(msg);
                            }
                            scanFragment.onStart();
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
     * Filled by loadShelfList and used both for matching "HJ" barcodes and for the shelf picker;
     * it is empty until the first response arrives.
     */
    private ArrayList<Detail> shelfList = new ArrayList<>();

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * 加载货架列表
     */
    private void loadShelfList() {

        // Without a logged-in user no request is sent and shelfList stays as it is.
        User account = activity.getUser();
        if (account == null) {
            return;
        }
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", account.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", account.get_sydano_web_())
                .build();

        Observable<String> observable = ApiFactory.getInstance().createApi(MobileApi.class,
                Defaults.STRING_TYPE)
                .getShelfList(requestBody);
        ApiFactory.getInstance().setObservable(activity, observable,  false,
                true,
                new RxCallback<String>() {
                    @Override
                    public void onNext(String s) {
                        JsonObject jsonObject = JsonUtils.parseJson(s);
                        int code = JsonUtils.getInt(jsonObject, "code");
                        if (code == 0) {
                            JsonObject data = JsonUtils.parseJsonChild(s, "data");
                            JsonArray shelfJsonArray = JsonUtils.getJsonArray
                                    (data, "list");

                            // Cleared before refilling so a repeated load does not duplicate
                            // shelves. A response with a non-zero code leaves the old list
                            // untouched.
                            shelfList.clear();

                            if (shelfJsonArray.size() > 0) {
                                for (int i = 0; i < shelfJsonArray.size(); i++) {
                                    JsonObject jsonObjectShelf = shelfJsonArray.get(i).getAsJsonObject();
                                    Detail shelf = new Detail();
                                    // Detail fields are reused: number holds the shelf id, rank
                                    // the shelf count, label the name, and detail the barcode
                                    // matched by barcodeListener.
                                    shelf.setNumber(JsonUtils.getInt(jsonObjectShelf, "id"));
                                    shelf.setRank(JsonUtils.getInt(jsonObjectShelf, "shelfCount"));
                                    shelf.setLabel(JsonUtils.getString(jsonObjectShelf, "shelfName"));
                                    shelf.setDetail(JsonUtils.getString(jsonObjectShelf,
                                            "barCode"));//货架编码用于比较条码
                                    shelfList.add(shelf);
                                    // When no shelf was restored from preferences, the first shelf
                                    // in the response becomes the default selection.
                                    if (StringUtils.isBlank(shelfIdView.getText().toString()) &&
                                            shelfJsonArray.size() > 0 && i == 0) {
                                        shelfNameView.setText(shelfList.get(i).getLabel());
                                        shelfIdView.setText(shelfList.get(i).getNumber() + "");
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

    /**
     * 显示货架列表
     */
    private void showShelfPicker(final ArrayList<Detail> arrayList, final TextView textView,
                                 final LinearLayout layout) {
        // The name and id lists share indexes, so a picked position maps straight to its id. The
        // choice is saved under the keys initDefaults restores.
        final ArrayList<String> shelfNames = new ArrayList<>();
        final ArrayList<String> shelfIds = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            shelfNames.add(arrayList.get(i).getLabel());
            shelfIds.add(arrayList.get(i).getNumber() + "");
        }
        final PopupSpinnerWindow popupSpinnerWindow = new PopupSpinnerWindow(activity);
        popupSpinnerWindow.show(layout, shelfNames);
        popupSpinnerWindow.setOnItemSelectedListenter(new PopupSpinnerWindow.OnItemSelectedListenter() {
            @Override
            public void onItemSelected(View view, int position) {
                textView.setText(shelfNames.get(position));
                shelfIdView.setText(shelfIds.get(position));
                SpUtils.putStringPref("User", activity, "scanShelfName", shelfNames.get(position));
                SpUtils.putStringPref("User", activity, "scanShelfId", shelfIds.get(position));

            }
        });
    }

    /**
     * 显示快递列表
     */
    private void showExpressPicker(final TextView textView, final TextView idView, final LinearLayout layout) {
        // Only the courier companies selected in the host activity are offered. The choice is
        // saved for the next session and announced by speech.
        ArrayList<ExpressInfo> expresses = activity.getSelectedExpressCompanies();
        final ArrayList<String> expNames = new ArrayList<>();
        final ArrayList<String> expIds = new ArrayList<>();
        for (int i = 0; i < expresses.size(); i++) {
            expNames.add(expresses.get(i).getExpName());
            expIds.add(expresses.get(i).getExpId() + "");
        }

        final PopupSpinnerWindow popupSpinnerWindow = new PopupSpinnerWindow(activity);
        popupSpinnerWindow.show(layout, expNames);
        popupSpinnerWindow.setOnItemSelectedListenter(new PopupSpinnerWindow.OnItemSelectedListenter() {
            @Override
            public void onItemSelected(View view, int position) {
                String expName = expNames.get(position);
                textView.setText(expName);
                idView.setText(expIds.get(position));
                SpUtils.putStringPref("User", activity, "scanExpCompress", expName);
                SpUtils.putStringPref("User", activity, "scanExpCompressId", expIds.get(position));
                BaiduSpeakUtils.getInstance(activity).bsSpeak(String.format("快递公司已切换成%s", expName));
            }
        });
    }

    /**
     * 显示电话列表
     */
    private void showPhonePicker(final ArrayList<StorePhone> dataList, final LinearLayout layout) {
        // A null list shows no popup; an empty list passes an empty list of phones to the popup.
        if (dataList == null) {
            return;
        }
        final ArrayList<String> phones = new ArrayList<String>();
        for (int i = 0; i < dataList.size(); i++) {
            phones.add(dataList.get(i).getPhone() + "");
        }

        final PopupSpinnerWindow popupSpinnerWindow = new PopupSpinnerWindow(activity);
        popupSpinnerWindow.show(layout, phones);
        popupSpinnerWindow.setOnItemSelectedListenter(new PopupSpinnerWindow.OnItemSelectedListenter() {
            @Override
            public void onItemSelected(View view, int position) {
                // Writing the full number here keeps only the first seven digits because of the
                // length filter, while the last four stay as typed.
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
        // Passes the pause on to the scanner page, since its lifecycle is driven from here.
        if (scanFragment != null) {
            scanFragment.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases speech resources and destroys the scanner page along with this screen.
        SpeechHelper.releaseAll();
        if (scanFragment != null) {
            scanFragment.onDestroy();
        }
    }
}
