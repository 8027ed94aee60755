/*
 * Runs the barcode check-in page inside a ScanActivity. initViews first adds a ScanFragment, then
 * finds the views. It restores the pickup code, shelf and courier from the "User" preference
 * store, wires listeners and requests the shelf list. A type-3 scan fills the waybill field. The
 * shelf and courier come from popups, and the phone is typed or dictated. submit checks every
 * field and posts a single JSON record. On code 0 it clears the per-parcel fields and stores the
 * next serial under pickupcode and pickupcode2, which loadCache reads back on the next start. The
 * shelf and courier ids live in two detached TextViews that loadCache, the pickers and submit all
 * share.
 */
package cn.sydano.bsindex.warehousing;

import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dalviza.zbar.core.ScanResultCallback;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.ExpressInfo;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.scan.ScanFragment;
import cn.sydano.bsbase.utils.DateFormatUtils;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.LogUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.SpeechHelper;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.ClearEditText;
import cn.sydano.bsbase.weight.PopupSpinnerWindow;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsindex.IndexResources;
import cn.sydano.bsindex.activity.ScanActivity;
import cn.sydano.bsindex.api.MobileApi;
import cn.sydano.bsindex.model.Detail;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baidu.tts.bsspeak.BaiduEventManager;
import com.baidu.tts.bsspeak.BaiduSpeakUtils;
import com.baidu.tts.bsspeak.baiduevent.BaiduEventDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

/**
 * Check-in page: scan a parcel barcode, pick a shelf and a courier, enter the phone, then submit.
 * The pickup code is a two-character day prefix plus a four-digit serial that advances after each
 * successful submit.
 */
@Route(path = "/bsindex/fragment/warehousing")
public class BarcodeInboundFragment extends KeyboardAdjustFragment {

    private int pageIndex = 0;

    /**
     * Set only in findViews. It is the Context for preferences, popups and speech, and it also
     * supplies the logged-in user, the courier list and the window used for the layout listener.
     */
    private ScanActivity scanActivity;
    /**
     * Found among the committed child pages by loadCompFragment. It receives scanCallback and is
     * told to rescan after each accepted barcode, after a barcode of the wrong length, and after a
     * successful submit.
     */
    private ScanFragment scanComponent;

    //快递
    private TextView expNameView; //快递公司名称
    private ClearEditText expCodeEdit, phoneEdit; //快递单号 收件人电话
    private LinearLayout expListLayout; //展开框
    private TextView expIdView; //快递公司id

    //货架
    private TextView shelfNameView; //货架名称
    /**
     * Holds only the serial that follows the two-character prefix. submit joins it to todayEdit's
     * text to form the full pickup code.
     */
    private TextView shelfCodeView; //取件号后四位
    private TextView shelfIdView; //货架id
    private LinearLayout shelfListLayout; //展开框
    /**
     * Holds the two-character prefix. loadCache fills it from the saved pickup code, and after a
     * successful submit whatever the user typed here is written into pickupcode2.
     */
    private EditText todayEdit;//取件号今天日期

    //ocr
    private FrameLayout ocrFrame;
    private ImageView ocrImage;

    //button
    private IconTextView voiceButton; //语音按钮
    private TextView submitButton; //提交按钮

    //layout
    private LinearLayout userPhoneLayout, scanCompLayout;
    private ScrollView scrollView;

    private View rootView;

    /*
     * 变量区
     */
    private String dayPrefix;

    /**
     * Keyboard changes need no handling on this page. The global layout listener registered in
     * setListeners is attached separately.
     */
    @Override
    public void onKeyboardVisibilityChanged(boolean opened) {
    }

    @Override
    public int getLayoutId() {
        return IndexResources.Layout.fragment_warehousing;
    }

    @Override
    public void initViews() {
        rootView = getView();
        // The scan component must be added before the component paths are read, so that
        // loadCompFragment can find it.
        addPage(ScanFragment.class, IndexResources.Id.ll_in_scan_comp);
        // The returned paths are the keys that loadCompFragment passes to getCached when it looks
        // for the ScanFragment instance.
        List<String> compFragment = commitPages();
        loadCompFragment(compFragment); //载入页面的所有子组件

        // The order matters. findViews sets scanActivity, and loadCache and setListeners
        // dereference it. setListeners also needs scanComponent from loadCompFragment.
        findViews(); //控件初始化
        loadCache(); //加载页面缓存数据
        setListeners(); //添加监听

        // This runs after loadCache so a cached shelf takes priority. The shelf list only fills in
        // the first shelf when no shelf id is set yet.
        loadShelfList();
    }

    private void findViews() {
        // scanActivity stays null if the host is not a ScanActivity, and later code uses it
        // without a null check.
        if (getActivity() instanceof ScanActivity) scanActivity = (ScanActivity) getActivity();
        voiceButton = (IconTextView) rootView.findViewById(IndexResources.Id.ictv_order_in_voice);
        todayEdit = rootView.findViewById(IndexResources.Id.et_warehous_today);
        phoneEdit = (ClearEditText) rootView.findViewById(IndexResources.Id.clet_order_in_userphone1);
        expCodeEdit = (ClearEditText) rootView.findViewById(IndexResources.Id.clet_order_in_expcode);
        userPhoneLayout = (LinearLayout) rootView.findViewById(IndexResources.Id.ll_in_user_phone);
        expNameView = (TextView) rootView.findViewById(IndexResources.Id.tv_in_express_name);
        shelfCodeView = (TextView) rootView.findViewById(IndexResources.Id.clet_order_in_shelf_code);
        shelfNameView = (TextView) rootView.findViewById(IndexResources.Id.tv_in_shelf_name);
        // These two TextViews are never added to the layout. They only hold the selected shelf id
        // and courier id as text, which submit reads back.
        shelfIdView = new TextView(scanActivity);
        expIdView = new TextView(scanActivity);
        submitButton = (TextView) rootView.findViewById(IndexResources.Id.tv_order_in_submit);
        shelfListLayout = (LinearLayout) rootView.findViewById(IndexResources.Id.ll_shelf_list);
        expListLayout = (LinearLayout) rootView.findViewById(IndexResources.Id.ll_express_list);
        ocrImage = (ImageView) rootView.findViewById(IndexResources.Id.iv_ocr);
        scanCompLayout = (LinearLayout) rootView.findViewById(IndexResources.Id.ll_in_scan_comp);
        ocrFrame = (FrameLayout) rootView.findViewById(IndexResources.Id.fl_ocr);
        scrollView = (ScrollView) rootView.findViewById(IndexResources.Id.sv_warehousing);
    }

    //缓存数据
    private void loadCache() {
        voiceButton.setVisibility(View.VISIBLE);
        userPhoneLayout.setVisibility(View.VISIBLE);
        scanCompLayout.setVisibility(View.VISIBLE);
        // last stays empty when pickupcode2 is blank. The else-if below then rewrites any saved
        // pickup code with today's prefix. For example, with today "07" and a saved "120005", the
        // page starts at "070000".
        String last = "";
        String pickupCodeNew = "";
        // This is the third "-"-separated part of getToday(). The cached codes store it as their
        // first two characters, so the comparisons below assume it is exactly two characters.
        dayPrefix = DateFormatUtils.getToday().split("-")[2].trim();//取件号前两位日期
        String cacheDay = SpUtils.getStringPref("User", scanActivity, "pickupcode2");//取出上次输入日期
        if (StringUtils.isBlank(cacheDay)){
            LogUtils.debug("pickupCode2 is empty ="+cacheDay);
            pickupCodeNew = dayPrefix;
        }else {
            // cacheDay must be at least two characters, or substring throws.
            last = cacheDay.substring(0,2);
            LogUtils.debug("cacheDay is "+last);
            // If the cache is from today, keep the prefix typed last time. For example, cacheDay
            // "0712" with today "07" gives "12".
            if (dayPrefix.equals(last)){
                pickupCodeNew = cacheDay.substring(2);
                LogUtils.debug("pickupCode2.substring(1);"+pickupCodeNew);
            }else {
                // On a cache from another day, the stored day itself becomes the candidate prefix,
                // so "0612" gives "06". This only takes effect when no pickup code is saved.
                pickupCodeNew = cacheDay.substring(0,2);
                LogUtils.debug("pickupCode2.substring(2);"+pickupCodeNew);
            }
        }
        String pickupCode = SpUtils.getStringPref("User", scanActivity, "pickupcode");
        // pickupCodeNew is only used when no pickup code was ever saved.
        if (StringUtils.isBlank(pickupCode)) {
            pickupCode = pickupCodeNew + "0000"; //拼接初始化数字
            SpUtils.putStringPref("User", scanActivity, "pickupcode", pickupCode); //保存
            LogUtils.debug("pickupCode1;"+pickupCode);

        } else if (!dayPrefix.equals(last)) {
            pickupCode = dayPrefix + "0000"; //拼接今天日期数字
            SpUtils.putStringPref("User", scanActivity, "pickupcode", pickupCode); //保存
            LogUtils.debug("pickupCode2;"+pickupCode);
        }
        // pickupCode must be at least two characters. The first two go to todayEdit and the rest
        // to the serial field.
        shelfCodeView.setText(pickupCode.substring(2, pickupCode.length())); //取件号后4位
        todayEdit.setText(pickupCode.substring(0,2));//取件号前2位
        // The shelf and courier preferences are written by the two pickers, always name and id
        // together.
        String scanShelfName = SpUtils.getStringPref("User", scanActivity, "scanShelfName");
        String scanShelfId = SpUtils.getStringPref("User", scanActivity, "scanShelfId");

        // The cached shelf is only applied when both its name and id are present.
        if (StringUtils.isNotBlank(scanShelfId) && StringUtils.isNotBlank(scanShelfName)){
            shelfNameView.setText(scanShelfName);
            shelfIdView.setText(scanShelfId);
        }

        String scanExpCompress = SpUtils.getStringPref("User", scanActivity, "scanExpCompress");
        String scanExpCompressId = SpUtils.getStringPref("User", scanActivity, "scanExpCompressId");

        if (StringUtils.isNotBlank(scanExpCompressId) && StringUtils.isNotBlank(scanExpCompress)){
            expNameView.setText(scanExpCompress);
            expIdView.setText(scanExpCompressId);
        }
    }

    //添加监听
    private void setListeners() {
        //扫描组件接口
        scanComponent.setRequestCode(3); //设置条码类型
        // scanCallback is a field initialiser, so it already exists when it is registered here.
        scanComponent.setScanCallback(scanCallback); //初始化监听
        voiceButton.setOnClickListener(clickListener); //语音点击事件
        submitButton.setOnClickListener(clickListener); //提交点击事件
        // The two list rows are matched by object reference in clickListener, so they must be the
        // same instances that findViews stored.
        shelfListLayout.setOnClickListener(clickListener); //货架选择项目
        expListLayout.setOnClickListener(clickListener); //快递选择项目
        //整个页面的布局监听
        View decorView = scanActivity.getWindow().getDecorView();
        // Listens on the whole window's layout, tied to the phone field, the submit button and the
        // scroll view.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(createLayoutListener
                (decorView, phoneEdit, null, submitButton, scrollView));
    }

    private void loadCompFragment(List<String> paths) {
        for (String key : paths) { //检查载入所有路径的fragment
            // Objects that are not a ScanFragment are skipped. If several paths hold one, the last
            // one found is kept.
            Object object = getCached(key);
            if (object instanceof ScanFragment) {
                scanComponent = (ScanFragment) object;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning only restarts when the pager shows item 2.
        if(scanActivity!=null && scanActivity.viewPager.getCurrentItem() ==  2){
            scanComponent.rescan();
        }
    }

    //条码扫描回调
    ScanResultCallback scanCallback = new ScanResultCallback() {
        @Override
        public void onScanResult(String result, Bitmap bmp, int barcodeType) {
            // Type 3 matches setRequestCode(3) in setListeners. Other types are ignored.
            if (barcodeType == 3) { //快递条码
                expCodeEdit.setText(result);
                scanComponent.rescan(); //调用条码组件继续扫码
            }
        }
    };

    //页面按钮点击事件
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == IndexResources.Id.ictv_order_in_voice) { //语音按钮
                // The recognised speech replaces the whole phone field. Whether it is eleven
                // characters long is only checked in submit.
                BaiduEventManager.getInstance(scanActivity, new BaiduEventManager.OnBaiduResult(){
                    @Override
                    public void onResult(String result) {
                        phoneEdit.setText(result); //电话输入框
                    }
                }, new BaiduEventDialog(scanActivity)).start();
            } else if (id == IndexResources.Id.tv_order_in_submit) { //提交按钮
                submit(); //提交入库单
            } else if (view == shelfListLayout) { //货架选项框
                showShelfPicker(shelfList, shelfNameView, shelfListLayout);
            } else if (view == expListLayout) { //快递选项框
                showExpressPicker(expNameView, expIdView, expListLayout);
            }
        }
    };

    /*
     * 调用提交入库接口
     */
    private void submit() {
        // The user is fetched on every submit instead of being kept in a field.
        final User user = scanActivity.getUser(); //获取用户ID和Token
        // With no user, nothing is sent and only a toast is shown.
        if (user == null) { //检查是否存在参数
            ToastUtils.showMessage("\u767b\u5f55\u8fc7\u671f");
            return;
        }

        final String phone = phoneEdit.getText().toString().trim(); //获取收货人电话
        final String expCode = expCodeEdit.getText().toString().trim(); //获取快递条码
        final String prefix = todayEdit.getText().toString().trim();
        String last = shelfCodeView.getText().toString().trim();
         //获取取件码
        final String cWaitTake = prefix + last;

        // This is blank only when both parts are blank. Each part is checked separately below.
        if (StringUtils.isBlank(cWaitTake)) {
            ToastUtils.showError("\u53d6\u4ef6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        final String shelfId = shelfIdView.getText().toString().trim(); //获取货架ID
        final String expId = expIdView.getText().toString().trim(); //获取快递公司ID

        //参数检查
        if (StringUtils.isBlank(shelfId)) {
            ToastUtils.showError("\u8bf7\u9009\u62e9\u8d27\u67b6\u53f7");
            return;
        }
        if (StringUtils.isBlank(prefix)) {
            ToastUtils.showError("\u53d6\u4ef6\u53f7\u524d\u4e24\u4f4d\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        // After both checks pass, prefix and serial are joined and incremented as one integer.
        // Both must be digits, or Integer.parseInt throws. A prefix below 10 gets its leading zero
        // back: "05" + "0012" gives 50013, sent as "050013". "15" + "0012" gives "150013".
        if (StringUtils.isBlank(last)) {
            ToastUtils.showError("\u53d6\u4ef6\u53f7\u540e\u56db\u4f4d\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        //取件码累加
        final String waitTake = Integer.parseInt(prefix) < 10 ? "0" + (Integer.parseInt(cWaitTake) + 1) : (Integer.parseInt(cWaitTake) + 1) + "";

        if (StringUtils.isBlank(expId)) {
            ToastUtils.showError("\u8bf7\u9009\u62e9\u5feb\u9012\u516c\u53f8");
            return;
        }
        if (StringUtils.isBlank(expCode)) {
            ToastUtils.showError("\u9762\u5355\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        // Barcode length must be 7 to 30 characters inclusive. On failure scanning restarts so the
        // parcel can be rescanned.
        if (expCode.length() < 7 || expCode.length() > 30) {
            ToastUtils.showError("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u6761\u7801");
            scanComponent.rescan();
            return;
        }
        if (StringUtils.isBlank(phone)) {
            ToastUtils.showError("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        // Only the length is checked, not whether the characters are digits.
        if (phone.length() != 11) {
            ToastUtils.showError("\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");
            return;
        }
        //设置传递的参数
        Map<String, String> map = new HashMap<>();
        map.put("expId", expId);
        map.put("telPhone", phone);
        map.put("expCode", expCode);
        map.put("shelfId", shelfId);
        map.put("shelfCode", waitTake);
        // The server receives a one-element JSON array holding this map.
        String jsonString = "[" + JsonUtils.mapToJsonString(map) + "]";

        //构建
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("data", jsonString).build();

        Observable observable = ApiFactory.getInstance().createApi(MobileApi.class, Defaults.STRING_TYPE)
                .submitWarehousing(requestBody);
        // The first boolean here is true, while loadShelfList passes false for it. ApiFactory
        // decides what these flags do.
        ApiFactory.getInstance().setObservable(scanActivity, observable, true, true, new RxCallback<String>() {
            @Override
            public void onNext(String response) {
                JsonObject jsonObject = JsonUtils.parseJson(response); //根据json建立jsonobject对象
                // Code 0 means success. Any other code shows the server's msg, if any. onError is
                // empty, so request failures show nothing from here.
                if (JsonUtils.getInt(jsonObject, "code") == 0) { //根据key=code得到结果码
                    ToastUtils.showSuccess("\u63d0\u4ea4\u6210\u529f");
                    // Shelf and courier stay selected for the next parcel. Only the per-parcel
                    // fields are cleared.
                    phoneEdit.setText(""); //重置手机号和快递单号
                    expCodeEdit.setText("");

                    //保存当前取件码
                    String waitTakeCache = StringUtils.addToSerial(waitTake, 0);
                    shelfCodeView.setText(waitTakeCache);
                    // The saved code starts with the typed prefix as sent ("5" as "05"), which the
                    // next loadCache puts back in todayEdit on the same day.
                    SpUtils.putStringPref("User", scanActivity, "pickupcode", waitTake.substring(0, 2) + waitTakeCache);
                    // Stores today + typed prefix, e.g. "0712". loadCache reads it back as prefix
                    // "12" only while the day is still "07".
                    SpUtils.putStringPref("User", scanActivity, "pickupcode2", dayPrefix + prefix);
                    scanComponent.rescan(); //调用条码组件继续扫码
                } else {
                    // When the code is non-zero and msg is blank, the fields stay as typed and
                    // nothing is shown.
                    String msg = JsonUtils.getString(jsonObject, "msg");
                    if (StringUtils.isNotBlank(msg)) {
                        ToastUtils.showError(msg);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Filled only by loadShelfList. showShelfPicker builds its popup from it, so the popup is
     * empty until the shelf request has returned.
     */
    ArrayList<Detail> shelfList = new ArrayList<>();


    /**
     * Posts the two user fields to getShelfList. On code 0 it replaces shelfList with the returned
     * shelves (id, shelfCount, shelfName) and may select the first one. With no user, nothing is
     * requested and the list stays empty.
     */
    private void loadShelfList() {
        final User user = scanActivity.getUser();
        if (user == null) return; //检查是否存在参数
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_()).build();
        Observable observable = ApiFactory.getInstance().createApi(MobileApi.class, Defaults.STRING_TYPE)
                .getShelfList(requestBody);
        ApiFactory.getInstance().setObservable(scanActivity, observable, false, true, new RxCallback<String>() {
            @Override
            public void onNext(String response) {
                JsonObject jsonObject = JsonUtils.parseJson(response); //根据json建立jsonobject对象
                if (JsonUtils.getInt(jsonObject, "code") == 0) { //根据key=code得到结果码
                    JsonObject data = JsonUtils.parseJsonChild(response, "data"); //获取data数据
                    JsonArray jsonArray = JsonUtils.getJsonArray(data, "list");
                    // Cleared before refilling so a reload does not duplicate shelves.
                    shelfList.clear();
                    if (jsonArray.size() > 0){
                        for (int i = 0; i < jsonArray.size(); i++) {
                            // Each array element must be a JSON object, because getAsJsonObject is
                            // called on it without a check.
                            JsonObject shelfObject = jsonArray.get(i).getAsJsonObject();
                            Detail shelf = new Detail();
                            shelf.setNumber(JsonUtils.getInt(shelfObject, "id"));
                            shelf.setRank(JsonUtils.getInt(shelfObject, "shelfCount"));
                            shelf.setLabel(JsonUtils.getString(shelfObject, "shelfName"));
                            shelfList.add(shelf);
                            // The first shelf becomes the default only when no shelf id was cached
                            // or chosen.
                            if(StringUtils.isBlank(shelfIdView.getText().toString()))
                                if (jsonArray.size() > 0 && i == 0){
                                    shelfNameView.setText(shelfList.get(i).getLabel());
                                    shelfIdView.setText(shelfList.get(i).getNumber() + "");
                                }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 货架选择项目
     * @param shelfList 货架列表
     * @param shelfNameView
     * @param shelfListLayout
     */
    private void showShelfPicker(final ArrayList<Detail> shelfList, final TextView shelfNameView, LinearLayout shelfListLayout) {
        // Parallel lists indexed by popup position: names for display, ids as strings for
        // shelfIdView.
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<String> ids = new ArrayList<>();

        for (int i = 0; i < shelfList.size(); i++) {
            names.add(shelfList.get(i).getLabel());
            ids.add(shelfList.get(i).getNumber() + "");
        }
        // A new popup is built on every tap, so it always shows the current contents of shelfList.
        PopupSpinnerWindow window = new PopupSpinnerWindow(scanActivity);
        window.show(shelfListLayout, names);
        window.setOnItemSelectedListenter(new PopupSpinnerWindow.OnItemSelectedListenter() {
            @Override
            public void onItemSelected(View view, int index) {
                shelfNameView.setText(names.get(index)); //设置货架名称
                // The selected id is written to the shelfIdView field, not to a parameter. That
                // field is what submit reads as shelfId.
                shelfIdView.setText(ids.get(index));
                // Persisted so loadCache restores this choice on the next launch.
                SpUtils.putStringPref("User", scanActivity, "scanShelfName", names.get(index));
                SpUtils.putStringPref("User", scanActivity, "scanShelfId", ids.get(index));
            }
        });
    }

    /**
     * 快递选择项目
     * @param expName
     * @param expIdView
     * @param expListLayout
     */
    private void showExpressPicker(final TextView expName, final TextView expIdView, LinearLayout expListLayout) {
        // The courier list comes from the host activity, not from a request here.
        final ArrayList<ExpressInfo> expressInfos = scanActivity.getSelectedExpressCompanies();

        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<String> ids = new ArrayList<>();
        // Ids become strings so they can be placed in expIdView and stored as preferences. The
        // popup index matches the index in both lists.
        for (int i = 0; i < expressInfos.size(); i++) {
            names.add(expressInfos.get(i).getExpName());
            ids.add(expressInfos.get(i).getExpId() + "");
        }
        PopupSpinnerWindow window = new PopupSpinnerWindow(scanActivity);
        window.show(expListLayout, names); //显示选项框
        window.setOnItemSelectedListenter(new PopupSpinnerWindow.OnItemSelectedListenter() {
            @Override
            public void onItemSelected(View view, int index) {
                String name = names.get(index);
                expName.setText(name); //设置选择的快递名称
                expIdView.setText(ids.get(index));

                // Persisted so loadCache restores this choice on the next launch.
                SpUtils.putStringPref("User", scanActivity, "scanExpCompress", name);
                SpUtils.putStringPref("User", scanActivity, "scanExpCompressId", ids.get(index));
                // Announces the chosen courier name through text-to-speech.
                BaiduSpeakUtils.getInstance(scanActivity).bsSpeak(String.format("\u5feb\u9012\u516c\u53f8\u5df2\u5207\u6362\u6210%s",name));
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes straight to the superclass. This page starts no activity itself.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // scanComponent stays null if loadCompFragment found no ScanFragment.
        if(scanComponent != null)
        scanComponent.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Speech resources are released here before the scan component is torn down.
        SpeechHelper.releaseAll();
        if(scanComponent != null)
            scanComponent.onDestroy();
    }

    // 必须实现抽象方法
    @Override
    public void initListeners() {
    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layout, ViewGroup container) {
        return null;
    }

    @Override
    public void loadData() {

    }

}
