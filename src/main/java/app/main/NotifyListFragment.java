/*
 * Fragment that shows a paged list of parcel notification orders, either the unnotified list
 * (noticeType "no_notice") or the notified list, and lets the user select orders and resend their
 * notices. initViews wires the views, fixes the date range, sends the first query, builds the
 * list, attaches listeners and registers a scan callback. searchOrders is the central path: it
 * reads the filters from the views (and, for the unnotified list, from the host NoNotifyActivity),
 * posts them as a multipart form, then replaces or extends orderList, rewrites the tab titles and
 * records the page in shared preferences so load-more can ask for the next one. Selection lives on
 * each OrderList item and is mirrored by the two checkboxes and by the count in the resend
 * button's label. Scan results return through a static callback, with request code 22 for the
 * search box and 2 for the edit dialog.
 */
package app.main;

import activity.NoNotifyActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.order.OrderListAdapter;

import cn.dalviza.zbar.core.ScanResultCallback;
import cn.dalviza.zbar.scan.FullScreenScanActivity;
import cn.sydano.bsbase.callback.ValueCallback;
import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.d.NoticeContract;
import cn.sydano.bsbase.d.a.NoticePresenter;
import cn.sydano.bsbase.d.a.NoticeView;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.ExpressInfo;
import cn.sydano.bsbase.model.OrderList;
import cn.sydano.bsbase.model.SearchOrderModel;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.AppUtils;
import cn.sydano.bsbase.utils.DateFormatUtils;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.LogUtils;
import cn.sydano.bsbase.utils.RechargeHelper;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.utils.UiUtils;
import cn.sydano.bsbase.weight.DatePicker;
import cn.sydano.bsbase.weight.Dialog.view.NoticeEditItemDialog;
import cn.sydano.bsbase.weight.PopupSpinnerWindow;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.notice.R;

import com.baidu.tts.bsspeak.BaiduEventManager;
import com.baidu.tts.bsspeak.BaiduSpeakUtils;
import com.baidu.tts.bsspeak.baiduevent.BaiduEventDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import net.NoticeApi;

import okhttp3.MultipartBody;

import rx.Observable;

/**
 * Every branch on list type compares "no_notice".equals(noticeType), so a null noticeType behaves
 * as the notified list.
 */
public class NotifyListFragment extends SearchBaseFragment {

    private View rootView;
    private BaseActivity activity;
    private LinearLayout searchTypeLayout;
    private TextView searchTypeView;//查询类型
    private TextView notifyTypeView;//通知类型
    private TextView resendButton;//一键通知/重新发送
    private TextView dateView;//日期
    private TextView queryView;//查询
    private EditText searchInput;//查询关键字
    private TextView expressIdView;//快递公司
    private LinearLayout dateLayout;//日期布局
    private RelativeLayout emptyLayout;
    private CheckBox checkPageAll;//本页全选
    private CheckBox checkAll;//自定义全选
    private IconTextView queryButton;//查询
    private IconTextView scanButton;//扫描二维码
    private RecyclerView recyclerView;
    private OrderListAdapter adapter;
    private SmartRefreshLayout refreshLayout;//下拉刷新
    private QMUITabSegment tabSegment;//tab布局
    private NoticeEditItemDialog editDialog; // 编辑未通知信息

    /**
     * Either "no_notice" or another value meaning the notified list; it also suffixes the
     * "searchPage" preference key so the two lists keep separate page counters.
     */
    private String noticeType;
    /**
     * SMS status sent with every query: "-1" for the unnotified list and "0" otherwise until
     * applyFilter replaces it.
     */
    private String smsStatus;
    private int scanTarget = 1;
    /**
     * Date parts are kept as text and turned into ints by parseDateField when the picker is built.
     */
    private String selectedYear = "2018";
    private String selectedMonth = "02";
    private String selectedDay = "22";
    private String startYear = "2018";  // 日期控件默认的开始年份
    private String startMonth = "02";   // 日期控件默认的开始月份
    private String startDay = "22";     // 日期控件默认的开始天
    private String endYear = "2018";    // 日期控件默认的结束年份
    private String endMonth = "02";     // 日期控件默认的结束月份
    private String endDay = "22";       // 日期控件默认的结束天
    /**
     * Holds every order loaded so far across pages; adapter rows and selection flags are read from
     * it by position.
     */
    private ArrayList<OrderList> orderList = new ArrayList<>();//订单列表
    /**
     * Maps from splitting a date, read with the keys "year", "month" and "day".
     */
    private Map<String, Integer> dateParts;
    private Map<String, Integer> oldDateParts;
    private NoNotifyActivity noNotifyActivity;

    private NoticeContract presenter = new NoticePresenter(new NoticeView() {
    });
    public final  int defaultFlag  = 0xffff;


    /**
     * A fragment the system recreates with this constructor has null noticeType and tabSegment and
     * no host reference.
     */
    public NotifyListFragment() {
    }


    /**
     * @param noticeType 传递fragment的类型
     */
    @SuppressLint("ValidFragment")
    public NotifyListFragment(String noticeType, QMUITabSegment tabSegment, BaseActivity activity) {
        this.noticeType = noticeType;
        this.tabSegment = tabSegment;
        // Any other host leaves noNotifyActivity null, and the unnotified-list queries read its
        // day filter, so that list needs this host.
        if(activity instanceof NoNotifyActivity){
            this.noNotifyActivity = (NoNotifyActivity) activity;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notice_child;
    }

    @Override
    public void initViews() {
        // The order matters: bindViews fills the view fields the rest use, initDate writes
        // dateView and sends the first query, initList creates the adapter that bindListeners
        // attaches to, and initScanner registers the scan handler last.
        rootView = getView();
        activity = (BaseActivity) getActivity();
        bindViews();
        initDate();
        initList();
        bindListeners();
        initScanner();
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        LinearLayout queryLayout = rootView.findViewById(R.id.ll_notify_query);
        LinearLayout phoneLayout = rootView.findViewById(R.id.ll_notice_phone);
        checkPageAll = rootView.findViewById(R.id.check_page_all);
        checkAll = rootView.findViewById(R.id.check_all);
        recyclerView = rootView.findViewById(R.id.rc_no_notification);
        refreshLayout = rootView.findViewById(R.id.sr_no_notify);
        resendButton = rootView.findViewById(R.id.tv_all_resend);
        notifyTypeView = rootView.findViewById(R.id.tv_notify_type);
        dateLayout = rootView.findViewById(R.id.ll_notify_date);
        dateView = rootView.findViewById(R.id.tv_notify_date);
        emptyLayout = rootView.findViewById(R.id.rl_no_notify_empty);
        queryView = rootView.findViewById(R.id.tv_notify_query);
        searchInput = rootView.findViewById(R.id.et_nonotify_search_keyword);
        searchTypeView = rootView.findViewById(R.id.tv_no_notice_search_type);
        queryButton = rootView.findViewById(R.id.ictv_no_notice_query);
        scanButton = rootView.findViewById(R.id.ictv_no_notice_scan);
        searchTypeLayout = rootView.findViewById(R.id.ll_search_type);
        // The unnotified list shows its own query and phone layouts; the custom select-all box
        // appears only when tab 0 is selected, and the page select-all text shrinks to make room
        // for it.
        if ("no_notice".equals(noticeType)) {
            // 未通知
            showFirstLayout(phoneLayout, queryLayout);
            if (tabSegment.getSelectedIndex() == 0) {
                //显示"全选布局"
                checkAll.setVisibility(View.VISIBLE);
                checkPageAll.setTextSize(12);
            } else {
                checkAll.setVisibility(View.GONE);
                checkPageAll.setTextSize(15);
            }
        } else {//已通知
            showSecondLayout(phoneLayout, queryLayout);
        }
    }

    /**
     * The picker range runs from three months before today up to today. The initial selection is
     * today. These values replace the field defaults before showDatePicker can read them.
     */
    private void initDate() {
        // End of the range and the initial selection both come from today's millisecond clock.
        dateParts = DateFormatUtils.splitDateMillis(System.currentTimeMillis());
        endYear = String.valueOf(dateParts.get("year"));
        endMonth = String.valueOf(dateParts.get("month"));
        endDay = String.valueOf(dateParts.get("day"));
        selectedYear = endYear;
        selectedMonth = endMonth;
        selectedDay = endDay;


        // Joins today's parts with hyphens, moves that date back three months, and splits the
        // result again to get the range start.
        oldDateParts = DateFormatUtils.splitDateString(
                DateFormatUtils.addMonths(selectedYear + "-" + selectedMonth + "-" + selectedDay, -3));

        startYear = String.valueOf(oldDateParts.get("year"));
        startMonth = String.valueOf(oldDateParts.get("month"));
        startDay = String.valueOf(oldDateParts.get("day"));

        dateView.setText(DateFormatUtils.getToday());

        // Sets smsStatus before the first query so that query and later reloads use the same
        // value; page "1" with no layout and no loading indicator.
        smsStatus = "no_notice".equals(noticeType) ? "-1" : "0";
        searchOrders(null, "1", "", smsStatus, false);
    }

    /**
     * 设置订单列表，适配器等属性
     */
    private void initList() {
        adapter = new OrderListAdapter(activity);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Pull-to-refresh exists only on the notified list, where it reloads page 1; load-more is
        // enabled on both.
        if ("no_notice".equals(noticeType)) {
            refreshLayout.setEnableRefresh(false);
        } else {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
            // 设置下拉刷新监听器
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {

                @Override
                public void onRefresh(RefreshLayout refreshLayout) {//下拉刷新
                    //刷新数据
                    searchOrders(refreshLayout, "1", "", smsStatus, false);
                }
            });
        }
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));

        // Initial tab 0 title without a count; the first successful query rewrites it with totals.
        String title = "no_notice".equals(noticeType) ? "未通知" : "已通知";
        if (tabSegment != null) {
            tabSegment.updateTabText(0, title);
        }

    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        notifyTypeView.setOnClickListener(clickListener);
        dateLayout.setOnClickListener(clickListener);
        queryButton.setOnClickListener(clickListener);
        queryView.setOnClickListener(clickListener);
        scanButton.setOnClickListener(clickListener);
        checkPageAll.setOnClickListener(clickListener);
        checkAll.setOnClickListener(clickListener);
        resendButton.setOnClickListener(clickListener);
        searchTypeLayout.setOnClickListener(clickListener);
        refreshLayout.setOnLoadMoreListener(refreshListener);
        adapter.setItemListener(itemClickListener);//点击侧滑整项监听器
        adapter.setSendMsgListener(itemClickListener);//发送
        adapter.setPhoneListener(itemClickListener);//拨打电话
        adapter.setUpdateListener(itemClickListener);//修改
        searchInput.setOnEditorActionListener(editorActionListener);
        // Only beforeTextChanged acts, so the hint is recomputed from the text as it was before
        // each edit.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                setPickupCodeHint(charSequence.toString());
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 快递公司选择, 用于修改订单的时候录入快递公司的弹框
     */
    public void showExpressPicker(final TextView expNameView, final TextView expIdView,
                                  View anchor, final boolean speak, boolean all) {
        // names and ids are parallel lists; when all is true both get an entry at index 0, a "全部"
        // name and an empty id, so positions stay aligned.
        ArrayList<ExpressInfo> expressCompanyList = activity.getSelectedExpressCompanies();
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<String> ids = new ArrayList<>();
        if (all) {
            names.add(0, "全部");
            ids.add(0, "");
        }
        // For example companies A with id 5 and B with id 9 and all=true give names [全部, A, B] and
        // ids ["", 5, 9]; picking position 2 writes "B" and "9".
        for (int i = 0; i < expressCompanyList.size(); i++) {
            names.add(expressCompanyList.get(i).getExpName());
            ids.add("" + expressCompanyList.get(i).getExpId());
        }
        // An empty company list only adds a toast; the popup still opens, holding just "全部" when
        // all is true.
        if(expressCompanyList.size() == 0){
            ToastUtils.showMessage(" 你还没有合作快递");
        }
        final PopupSpinnerWindow spinnerWindow = new PopupSpinnerWindow(activity);
        spinnerWindow.show(anchor,names);
        spinnerWindow.setOnItemSelectedListenter(new PopupSpinnerWindow.OnItemSelectedListenter() {
            @Override
            public void onItemSelected(View view, int position) {
                String nameResult = names.get(position);
                expNameView.setText(nameResult);
                expIdView.setText(ids.get(position));
                // When speak is set the new company name is read aloud after the views change.
                if (speak) {
                    BaiduSpeakUtils.getInstance(activity).bsSpeak(String.format("快递公司已切换成%s", nameResult));
                }
            }
        });
    }

    /**
     * 修改快递信息
     */
    private void updateOrderExpress(final Dialog dialog, final int position, String orderId,
                                    final String phone, final String expCode,
                                    final String shelfCode, final String expTypeId,
                                    final String expName) {
        // Sends the edited phone, waybill, pickup code and company for one order, and on success
        // updates the local copy at position without reloading the list.
        final User user = activity.getUser();
        if (user == null) {
            ToastUtils.showMessage("登录过期");
            return;
        }
        // The order id travels in the "expId" part and the chosen company id in "expTypeId"; the
        // pickup code goes out as "shelfCode".
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("expId", orderId)
                .addFormDataPart("telPhone", phone)
                .addFormDataPart("expCode", expCode)
                .addFormDataPart("shelfCode", shelfCode)
                .addFormDataPart("expTypeId", expTypeId)
                .build();
        // STRING_TYPE makes the response arrive as raw text, which onNext parses as JSON itself.
        Observable observable = ApiFactory.getInstance().createApi(NoticeApi.class,
                Defaults.STRING_TYPE).updateOrder(body);
        ApiFactory.getInstance().setObservable(activity, observable, true, true, new RxCallback<String>(){
            @Override
            public void onNext(String model) {
                JsonObject jsonObject = JsonUtils.parseJson(model);
                int code = JsonUtils.getInt(jsonObject, "code");
                String msg = JsonUtils.getString(jsonObject, "msg");
                // Only code 0 changes local data and closes the dialog; the server's msg is
                // toasted in every case, success or not.
                if (code == 0) {
                    orderList.get(position).setUserPhone(phone);
                    orderList.get(position).setExpcode(expCode);
                    // expTypeId must be numeric or parseInt throws inside the callback. It comes
                    // from expressIdView, which holds either the original expId or an id from a
                    // picker opened with all=false, so it is never "全部"'s empty id.
                    orderList.get(position).setExpId(Integer.parseInt(expTypeId));
                    orderList.get(position).setExpName(expName);
                    orderList.get(position).setShelfCode(shelfCode);
                    // Marks the row as having an edited phone before the adapter redraws that
                    // single item.
                    orderList.get(position).setUpdatePhone(true);
                    adapter.setOrderList(orderList);
                    adapter.refreshItem(0, position);
                    dialog.dismiss();
                }
                ToastUtils.showMessage(msg);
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
     * 编辑运单
     */
    private void showEditDialog(final Bundle bundle, final Integer position) {
        // expressIdView is an off-screen TextView that holds the selected company id. It starts as
        // the order's expId, and the express picker overwrites it.
        final int expId = bundle.getInt("expId");
        // Order id and company id are read as ints from the bundle the adapter passed with the
        // click.
        final int orderId = bundle.getInt("orderId");
        editDialog = new NoticeEditItemDialog(activity,bundle);
        expressIdView = new TextView(activity);
        expressIdView.setText("" + expId);
        editDialog.setCancelListener(new NoticeEditItemDialog.OnClickListener() {
            @Override
            public void onClick(View dialog) {
                editDialog.dismiss();
            }
        });
        // Checks run in a fixed order (company, pickup code, phone present, phone format, waybill)
        // and the first failure toasts and stops.
        editDialog.setSubmitListener(new NoticeEditItemDialog.OnSubmitClickListener() {

            @Override
            public void onClick(View dialog, String... editTextContent) {
                String expContent = "";
                String phoneContent = "";
                String codeContent = "";
                String expNameContent = "";
                String expCodeContent = "";

                expContent = expressIdView.getText().toString().trim();
                // editTextContent is expected to hold phone, pickup code, company name and waybill
                // at indices 0 to 3.
                phoneContent = editTextContent[0];
                codeContent = editTextContent[1];
                expNameContent = editTextContent[2];
                expCodeContent = editTextContent[3];

                if (StringUtils.isBlank(expContent)) {
                    ToastUtils.showMessage("请选择快递公司");
                    return;
                }
                if (StringUtils.isBlank(codeContent)) {
                    ToastUtils.showMessage("请输入取件码");
                    return;
                }
                if (StringUtils.isBlank(phoneContent)) {
                    ToastUtils.showMessage("请输入手机号");
                    return;
                }
                if (!StringUtils.isMobilePhone(phoneContent)) {
                    ToastUtils.showMessage("手机号不合法");
                    return;
                }
                if (StringUtils.isBlank(expCodeContent)) {
                    ToastUtils.showMessage("请输入面单号");
                    return;
                }
                // A new dialog is created per edit, and editDialog is replaced each time, so the
                // scan callback writes into the most recent one.
                updateOrderExpress(editDialog, position, "" + orderId, phoneContent, expCodeContent,
                        codeContent, expContent, expNameContent);
            }
        });
        // Request code 2 routes the scan result into this dialog's waybill field in initScanner.
        editDialog.setScanListener(new NoticeEditItemDialog.OnClickListener() {
            @Override
            public void onClick(View dialog) {
                scanTarget = 2;
                startScan(activity, 2);
            }
        });
        // Speech recognition fills the phone field with the recognized text.
        editDialog.setVoiceListener(new NoticeEditItemDialog.OnClickListener() {
            @Override
            public void onClick(View dialog) {
                BaiduEventManager.getInstance(activity, new BaiduEventManager.OnBaiduResult() {
                    @Override
                    public void onResult(String result) {
                        editDialog.getClet_edit_order_phone().setText(result);
                    }
                },new BaiduEventDialog(activity)).start();
            }
        });
        editDialog.setLlEditExpListener(new NoticeEditItemDialog.OnClickListener() {
            @Override
            public void onClick(View dialog) {
                // The dialog's express text is both the anchor and the name target, and
                // expressIdView takes the id. No "全部" entry is offered and nothing is spoken.
                showExpressPicker(editDialog.getTv_edit_order_exp(),
                        expressIdView, editDialog.getTv_edit_order_exp(),false,false);
            }
        });
        // The dialog is shown first and its window is then widened to the full display width.
        editDialog.show();
        Display display = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams params = editDialog.getWindow().getAttributes();  //获取对话框当前的参数值

        params.width = display.getWidth(); // 宽度设置为屏幕宽度
        editDialog.getWindow().setAttributes(params);     //设置生效

    }

    /**
     * 扫描二维码
     */
    public void startScan(Activity activity, int reqCode) {
        // Registering again makes this fragment's handler current before the scan screen opens.
        initScanner();
        FullScreenScanActivity.start(activity, reqCode);
    }

    /**
     * 选择时间
     */
    public void showDatePicker() {
        // The picker limits choice to the range from startYear to endYear parts and opens on the
        // last picked date, today at first.
        final DatePicker picker = new DatePicker(getActivity());
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(UiUtils.dpToPx(getActivity(), 10));
        // 设置可选日期范围
        picker.setRangeEnd(parseDateField(endYear), parseDateField(endMonth),
                parseDateField(endDay));
        picker.setRangeStart(parseDateField(startYear), parseDateField(startMonth),
                parseDateField(startDay));
        picker.setSelectedItem(parseDateField(selectedYear), parseDateField(selectedMonth),
                parseDateField(selectedDay));
        // The title text follows each wheel so it always shows the date under the wheels.
        picker.setResetWhileWheel(false);
        picker.setTitleText("选择日期");
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The picked date goes into dateView, which the notified list reads as both
                // beginTime and endTime, but no query runs until the user presses query.
                String dateStr = year + "-" + month + "-" + day;
                setWaybillHint(dateStr);
                dateView.setText(dateStr);
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;
            }
        });
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-"
                        + picker.getSelectedDay());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-"
                        + picker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth()
                        + "-" + day);
            }
        });
        picker.show(getActivity());
    }

    /**
     * Empty or null text gives 0, so a missing stored page makes load-more ask for page "1"; text
     * that is not a whole number throws NumberFormatException.
     */
    private int parseDateField(String source) {
        if (TextUtils.isEmpty(source)) {
            return 0;
        }
        return Integer.parseInt(source);
    }

    /**
     * 查询订单列表
     */
    private void searchOrders(final RefreshLayout layout, final String page, final String status, final String smsStatus, final boolean showLoading) {
        // page is a 1-based number sent as text, and "1" starts a new list. A call inside the
        // double-click window, or without a logged-in user, sends nothing; a refresh or load-more
        // indicator is finished.
        User user = activity.getUser();
        if (AppUtils.isFastDoubleClick() || user == null) { // 按钮不可用
            if (layout != null) {
                layout.finishLoadMore();
                layout.finishRefresh();
            }
            return;
        }
        String beginTime;
        String endTime;
        String pageType;
        String queryType;
        String searchType;
        // Unnotified list: the range runs from the host's day-filter offset to today, the query
        // type comes from the search-type label, and pageType is "-1".
        if ("no_notice".equals(noticeType)) { // 未通知
            String dateStr = noNotifyActivity.dayFilterIcon.getText().toString();
            beginTime = DateFormatUtils.getDateAfterDays(noNotifyActivity.getDayOffset(dateStr));
            endTime = DateFormatUtils.getToday();

            searchType = searchTypeView.getText().toString();// 查询类型(运单号 / 手机号)
            queryType = noNotifyActivity.toStatusCode(searchType);
            pageType = "-1"; // pageType页面类型 -1未通知
        } else {// 已通知
            // Notified list: a single day from dateView, with queryType and pageType both "1".
            beginTime = dateView.getText().toString();//查询日期
            endTime = beginTime;
            queryType = "1";
            pageType = "1";
        }

        // The keyword is sent even when empty; the literal text "null" is refused with a toast
        // before any request.
        String expCode = searchInput.getText().toString().trim();//搜索关键字
        setPickupCodeHint(expCode);

        if ("null".equals(expCode)) {
            ToastUtils.showMessage("非法字符");
            return;
        }
        // Each page holds up to 20 orders, and type is always "ALL".
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("p", page)
                .addFormDataPart("type", "ALL") //类型 ALL:全部
                .addFormDataPart("expcode", expCode)
                .addFormDataPart("queryType", queryType)// 查询类型
                .addFormDataPart("pageSize", "20")
                .addFormDataPart("beginTime", beginTime)
                .addFormDataPart("pageType", pageType)
                .addFormDataPart("endTime", endTime)
                .addFormDataPart("smsStatus", smsStatus)
                .build();
        Observable observable = ApiFactory.getInstance().createApi(NoticeApi.class,
                Defaults.STRING_TYPE).searchOrder(body);
        // showLoading controls the loading indicator; the pull-to-refresh and load-more paths pass
        // false because their own indicators show progress.
        ApiFactory.getInstance().setObservable(activity, observable, showLoading, true,
                new RxCallback<String>() {

                    @Override
                    public void onNext(String result) {
                        LogUtils.debug(tag,"searchOrder:"+result);
                        JsonObject jsonObject = JsonUtils.parseJson(result);
                        int code = JsonUtils.getInt(jsonObject, "code");
                        // A non-zero code leaves the list, titles and stored pages untouched;
                        // onComplete still ends any indicator.
                        if (code == 0) {
                            //data   处理列表的数据
                            JsonObject data = JsonUtils.parseJsonChild(result, "data");
                            Gson gson = new Gson();
                            // The TypeToken keeps the generic element type so Gson builds
                            // OrderList items rather than plain maps.
                            Type type = new TypeToken<SearchOrderModel<OrderList>>() {
                            }.getType();
                            SearchOrderModel<OrderList> searchOrderModel = gson.fromJson(data, type);
                            //获取搜索界面展示过的页数
                            SpUtils.getIntPref("User", activity, "searchCurPage");
                            searchOrderModel.getTotalPages();
                            ArrayList<OrderList> dataList = searchOrderModel.getList();

                            //如果请求的是第一页，则先清空已有列表的数据
                            if ("1".equals(page)) {
                                SpUtils.removePref("User", activity, "searchCurPage");
                                SpUtils.removePref("User", activity, "searchPage" + noticeType);
                                orderList.clear();
                                adapter.refreshAll();
                            }

                            // 更新标题总数
                            String titleName;
                            if ("no_notice".equals(noticeType)) {
                                titleName = "未通知(%s)";
                            } else {
                                titleName = "已通知(%s)";
                            }

                            int totalCount;
                            // Tab 0 shows the unnotified or notified total; for example totals 12,
                            // 3 and 1 give "未通知(12)", "成功(3)" and "失败(1)", and the custom
                            // select-all later parses this bracketed number.
                            if ("no_notice".equals(noticeType)) {
                                totalCount = searchOrderModel.getNoTice();
                            } else {
                                totalCount = searchOrderModel.getSendTice();
                            }

                            if (tabSegment != null) {
                                String title1 = String.format(titleName, totalCount);
                                String title2 = String.format("成功(%s)", searchOrderModel.getScuessTice()); // 成功
                                String title3 = String.format("失败(%s)", searchOrderModel.getFileTice()); // 失败
                                tabSegment.updateTabText(0, title1);
                                tabSegment.updateTabText(1, title2);
                                tabSegment.updateTabText(2, title3);
                                LogUtils.debug(tag, String.format(titleName, totalCount) + "--" + String.format("成功(%s)", searchOrderModel.getScuessTice()) + "--" + String.format("失败(%s)", searchOrderModel.getFileTice()));
                            }

                            // A null or empty page adds nothing, so a later page with no rows
                            // keeps what is already shown.
                            if (dataList != null && dataList.size() != 0) {
                                orderList.addAll(dataList);
                            }

                            // With rows present every reload clears both select-all boxes and
                            // resets the button label, while the flags on items already in
                            // orderList are kept.
                            if (orderList.size() == 0) {
                                activity.showLayout(emptyLayout);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                checkPageAll.setChecked(false);
                                checkAll.setChecked(false);
                                resendButton.setText(R.string.one_button_notify);
                                recyclerView.setVisibility(View.VISIBLE);
                                activity.hideLayout(emptyLayout);
                                adapter.setOrderList(orderList);
                                adapter.refreshAll();
                            }
                            // Stores the server's current page number under "searchCurPage".
                            SpUtils.putIntPref("User", activity, "searchCurPage", searchOrderModel.getCurPage());

                            // "searchPage" with this list's type records the last page requested
                            // with code 0, apart from the other lists. For example, after page "3"
                            // loads, load-more asks for "4". A non-zero code leaves it unchanged,
                            // so the next load-more repeats the same page.
                            SpUtils.putStringPref("User", activity, "searchPage" + noticeType, page);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.errorThrowable(e);
                        // Both indicators end with a failure state.
                        if (layout != null) {
                            layout.finishRefresh(false);
                            layout.finishLoadMore(false);
                        }
                    }
                    @Override
                    public void onComplete() {
                        if (layout != null) {
                            layout.finishLoadMore();
                            layout.finishRefresh();
                        }
                    }
                });
    }

    /**
     * 重新通知
     */
    private void resendNotice(final String orderIds, final boolean refresh) { // 短信id
        // orderIds is one id or several ids joined by commas, such as "7,9". A balance result of 0
        // reloads page 1 when refresh is set. RechargeHelper.lowBalanceCode opens the
        // insufficient-balance dialog, and any other value does nothing here.
        LogUtils.debug(tag, "reSendNotice:" + orderIds);
        Log.e("reSendNotice", "reSendNotice:" + orderIds);
        User user = activity.getUser();
        if (user == null) {
            return;
        }
        // The ids are handed to RechargeHelper, which reports a single reply code back through
        // accept.
        RechargeHelper.getInstance().resendNotices(activity, new ValueCallback<Integer>() {
            @Override
            public void accept(Integer replyCode) {
                LogUtils.debug(tag, "SMS_NO:" + replyCode);
                if (replyCode == 0 && refresh) {
                    searchOrders(null, "1", "", smsStatus, true);
                } else if (replyCode == RechargeHelper.lowBalanceCode) {
                    RechargeHelper.getInstance().showInsufficientBalanceDialog(activity);
                }
            }
        }, orderIds);
    }

    /**
     * 一键重发
     */
    private void resendAll(boolean status) {
        // Resends notices for all orders matching the current query filters rather than a list of
        // ids.
        User userBean = activity.getUser();
        if (userBean == null) {
            return;
        }
        // A label of plain "一键通知" carries no count, meaning nothing is selected, so the method
        // stops with a toast.
        String buttonTitle = resendButton.getText().toString();
        if ("一键通知".equals(buttonTitle)) {
            ToastUtils.showMessage("没有数据");
            return;
        }

        final String beginTime;
        final String endTime;
        String queryType, pageType;
        // Only the unnotified list sends anything; for the other type the method ends without a
        // request.
        if ("no_notice".equals(noticeType)) { // 未通知
            String dateStr = noNotifyActivity.dayFilterIcon.getText().toString();
            beginTime = DateFormatUtils.getDateAfterDays(noNotifyActivity.getDayOffset(dateStr));
            endTime = DateFormatUtils.getToday();
            String searchType = searchTypeView.getText().toString();// 查询类型(运单号 / 手机号)
            queryType = noNotifyActivity.toStatusCode(searchType);
            String expCode = searchInput.getText().toString().trim();//搜索关键字
            setPickupCodeHint(expCode);

            if ("null".equals(expCode)) {
                ToastUtils.showMessage("非法字符");
                return;
            }
            pageType = "";
            // The selected tab picks pageType: tab 0 gives "-1" here, tab 1 "1" (success), tab 2
            // "2" (failure), and any other index an empty string.
            switch (tabSegment.getSelectedIndex()) {
                case 0:
                    pageType = "no_notice".equals(noticeType) ? "-1" : "0";
                    break;
                case 1:
                    pageType = "1"; // 成功
                    break;
                case 2:
                    pageType = "2"; // 失败
                    break;
                default:
                    break;
            }
            // Unlike resendNotice, every reply except the low-balance code reloads page 1.
            RechargeHelper.getInstance().resendNotices(activity, new ValueCallback<Integer>() {
                @Override
                public void accept(Integer replyCode) {
                    if (replyCode == RechargeHelper.lowBalanceCode) {
                        // 短信余额不足
                        RechargeHelper.getInstance().showInsufficientBalanceDialog(activity);
                    } else {
                        searchOrders(null, "1", "", smsStatus, true);
                    }
                }
            }, beginTime, endTime, pageType, expCode, queryType);
        }
    }

    /**
     * 按筛选条件重新查询
     */
    public void applyFilter(Map<String, Object> filters) {
        // filters must map "smsStatus" to a String, or the cast throws ClassCastException.
        smsStatus = (String) filters.get("smsStatus");
        // Selection is cleared before the reload so the button cannot show a count from the old
        // filter.
        checkPageAll.setChecked(false);
        checkAll.setChecked(false);
        resendButton.setText(R.string.one_button_notify);
        searchOrders(null, "1", "", smsStatus, true);
    }


    View.OnClickListener clickListener = new View.OnClickListener() {

        // Listener shared by all clickable views; it tells them apart by identity.
        @Override
        public void onClick(View view) {
            if(view == notifyTypeView ){
                final ArrayList<String> items = new ArrayList<>();
                // Picking a notify type only changes the input hint; it starts no query.
                items.add("全部");items.add("短信");items.add("微信");

                activity.showSpinner(items,notifyTypeView,notifyTypeView,-1, new ViewItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position, Bundle data) {
                        setPhoneHint(items.get(position));
                    }
                });

            }else if(view ==searchTypeLayout){
                showSearchTypeDialog(searchTypeView);
            } else if (view == scanButton) {
                // Request code 22 makes the scan callback put the result into the search box and
                // reload.
                initScanner();
                activity.startFullScreenScan(activity, 22);
            } else if (view == dateLayout) { // 选择时间
                showDatePicker();
            } else if (view == queryView || view == queryButton) { // 查询按钮(运单)
                searchOrders(null, "1", "", smsStatus, true);
            } else if (view == checkAll) {//全选
                // Custom select-all flags every loaded order but shows the server total, parsed
                // between the first "(" and the last ")" of the selected tab title; for example
                // "未通知(37)" gives "37".
                checkPageAll.setChecked(false);
                boolean checked = checkAll.isChecked();
                String titleName = tabSegment.getTab(tabSegment.getSelectedIndex()).getText().toString();
                String countStr;
                if (StringUtils.isNotBlank(titleName) && titleName.contains("(")) {
                    countStr = titleName.substring(titleName.indexOf("(") + 1, titleName.lastIndexOf(")"));
                } else {
                    // 没有数据
                    ToastUtils.showMessage("暂无数据");
                    return;
                }
                for (OrderList order : orderList) {
                    order.setSelected(checked);
                }

                if (checked) {
                    // With a total of "0" the label is left unchanged and the adapter is not
                    // redrawn.
                    if ("0".equals(countStr)) {
                        return;
                    }
                    resendButton.setText("一键通知(" + countStr + ")");
                } else {
                    resendButton.setText(R.string.one_button_notify);
                }
                adapter.refreshAll();
            } else if(view == checkPageAll){
                // Page select-all counts only orders already loaded; for example two loaded pages
                // of 20 give "一键通知(40)".
                if(orderList.size() <1){
                    ToastUtils.showMessage("暂无数据");
                    return;
                }
                checkAll.setChecked(false);
                boolean checked = checkPageAll.isChecked();

                for (OrderList order : orderList) {
                    order.setSelected(checked);
                }
                if (checked) {
                    resendButton.setText("一键通知(" + orderList.size() + ")");
                } else {
                    resendButton.setText(R.string.one_button_notify);
                }
                adapter.refreshAll();
            }else if (view == resendButton) {
                // A checked custom select-all resends by filter through resendAll; otherwise the
                // selected ids are joined with commas.
                if (checkAll.isChecked()) {
                    //选中的哪些数据 一键通知
                    resendAll(true);
                } else {
                    boolean reSend = false;
                    StringBuffer buffer = new StringBuffer();
                    for (OrderList order : orderList) {
                        if (order.isSelected()) {
                            // The first id is added without a comma, so ids 7 and 9 become "7,9".
                            if (StringUtils.isBlank(buffer.toString())) {
                                buffer.append(order.getId());
                            } else {
                                buffer.append("," + order.getId());
                            }
                            reSend = true;
                        }
                    }

                    if (!reSend) {

                        ToastUtils.showMessage("请至少选择1个");
                    }
                    // The label check stops a send when the selection exists but the button
                    // carries no count.
                    if (buffer.length() > 0) {
                        if ("一键通知".equals(resendButton.getText().toString())) {
                            ToastUtils.showMessage("没有数据");
                            return;
                        }

                        // A second tap inside the double-click window is dropped.
                        if (!AppUtils.isFastDoubleClick()) {
                            resendNotice(buffer.toString(), true);
                        }
                    }
                }
            }
        }
    };


    /**
     * 上拉加载更多
     */
    OnLoadMoreListener refreshListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            //获取搜索界面展示过的页数
            String page= SpUtils.getStringPref("User", activity, "searchPage" + noticeType);
            //请求下一页数据
            int curPage = parseDateField(page);
            searchOrders(refreshLayout, curPage+1 + "", "", smsStatus, false);
        }
    };

    /**
     * Handles clicks from adapter rows; position indexes orderList and bundle carries the row's
     * values.
     */
    ViewItemClickListener itemClickListener = new ViewItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Bundle bundle) {
            int id = view.getId();
            // Sending from a row resends that single order and reloads page 1 on a zero reply.
            if (id == R.id.ictv_order_send_msg) {//发送订单信息
                if (!AppUtils.isFastDoubleClick()) {
                    resendNotice(orderList.get(position).getId()+"", true);
                }
            } else if (id == R.id.ll_item || id == R.id.cb_search_order || id == R.id.view_left_item) {
                // Tapping a row toggles its flag, then the page select-all box is checked only
                // when every loaded order is selected; for example 3 of 5 selected shows "一键通知(3)"
                // with the box unchecked.
                boolean isSelected = orderList.get(position).isSelected();

                orderList.get(position).setSelected(!isSelected);
                adapter.refreshItem(0, position);
                boolean allSelected = true;
                for (int i = 0; i < orderList.size(); i++) {
                    if (!orderList.get(i).isSelected()) {
                        allSelected = false;
                        break;
                    }
                }
                int count = 0;
                for (OrderList order : orderList) {
                    if (order.isSelected()) {
                        count++;
                    }
                }
                checkPageAll.setChecked(allSelected);
                if (count == 0) {
                    resendButton.setText(R.string.one_button_notify);
                } else {
                    resendButton.setText("一键通知(" + count + ")");
                }

            } else if (id == R.id.tv_search_order_phone) {//拨打电话
                // The number dialed comes from the bundle's "userphone" value, not from orderList.
                AppUtils.dialPhone(activity, bundle.getString("userphone"));
            } else if (id == R.id.ictv_edit_order_update) {//编辑订单信息
                showEditDialog(bundle, position);
            }
        }
    };

    /**
     * The search key on the keyboard reloads page 1 and is always consumed; without a
     * NoNotifyActivity host and its day filter no query runs.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (noNotifyActivity != null && noNotifyActivity.dayFilterIcon != null) {
                    searchOrders(null, "1", "", smsStatus, true);
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup container) {
        return null;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scanner's callback holds this list; a screen registers its own before it scans.
        FullScreenScanActivity.setScanCallback(null);
    }

    // 初始化扫描结果的处理监听器
    private void initScanner(){
        // The callback is a single static slot on the scan screen, so whichever fragment
        // registered last receives the result.
        FullScreenScanActivity.setScanCallback(new ScanResultCallback(){

            @Override
            public void onScanResult(String result,Bitmap bitmap, int requestCode) {
                if(requestCode ==22){
                    // A blank result is treated as a cancelled scan and only toasts.
                    if (StringUtils.isBlank(result)) {
                        //取消扫描
                        ToastUtils.showMessage("取消扫描");
                    }else {
                            // A scanned code becomes the keyword, the search type switches to
                            // waybill number, and page 1 reloads with the loading indicator.
                            searchInput.setText(result);
                            searchTypeView.setText("运单号");
                            setSearchType("运单号");
                            searchOrders(null,"1","", smsStatus,true);
                    }
                }
                else if(2 == requestCode){// 填写编辑弹框内容
                        // Request code 2 writes the scanned text into the waybill field of the
                        // most recently opened edit dialog.
                        editDialog.getmCletEditOrderExpcode().setText(result);
                }
            }
        });
    }
}
