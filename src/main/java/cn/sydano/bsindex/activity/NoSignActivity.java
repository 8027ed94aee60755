/*
 * Shows a paged list of parcels in one of two modes chosen by the "from" extra: a filtered list of
 * unsigned parcels, or a plain order search over the last 90 days. Startup runs readFromIntent,
 * bindViews, setupList, bindListeners and startScan in that order, and setupList either opens the
 * scanner or loads page 1 at once. Filter changes, queries, keyboard actions, scans and successful
 * batch actions all reload page 1 into the shared orders list. Load-more instead continues from
 * the page number kept in the "User" preferences. The selected flags on the rows drive the batch
 * retain, return, sign and dispatch actions, while the phone and order edit dialogs update single
 * rows in place.
 */
package cn.sydano.bsindex.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalviza.zbar.core.ScanCallback;
import cn.dalviza.zbar.scan.FullScreenScanActivity;
import cn.sydano.bsbase.adapter.BackReasonAdapter;
import cn.sydano.bsbase.callback.ValueCallback;
import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.BackReasonResp;
import cn.sydano.bsbase.model.ExpressInfo;
import cn.sydano.bsbase.model.OrderList;
import cn.sydano.bsbase.model.SearchOrderModel;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.AppUtils;
import cn.sydano.bsbase.utils.BackReasonHelper;
import cn.sydano.bsbase.utils.DateFormatUtils;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.LogUtils;
import cn.sydano.bsbase.utils.RechargeHelper;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.ClearEditText;
import cn.sydano.bsbase.weight.CommomDialog;
import cn.sydano.bsbase.weight.Dialog.BsBackReasonListDialog;
import cn.sydano.bsbase.weight.Dialog.CircleDialog;
import cn.sydano.bsbase.weight.Dialog.view.NoticeEditItemDialog;
import cn.sydano.bsbase.weight.PopupSpinnerWindow;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsindex.IndexResources;
import cn.sydano.bsindex.adapter.OrderAdapter;
import cn.sydano.bsindex.adapter.TextListAdapter;
import cn.sydano.bsindex.api.MobileApi;
import cn.sydano.bsindex.model.ItemRecord;
import cn.sydano.bsindex.presenter.BaseMvpActivity;
import cn.sydano.bsindex.presenter.IndexPresenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baidu.tts.bsspeak.BaiduEventManager;
import com.baidu.tts.bsspeak.baiduevent.BaiduEventDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

/**
 * ARouter opens this screen through the path below. The IndexPresenter returned by createPresenter
 * is reached through the inherited presenter field for retain, sendBack, dispatch and submitOrder.
 */
@Route(path = "/bsindex/activity/nosign")
public class NoSignActivity extends BaseMvpActivity<IndexPresenter> {
    private LinearLayout searchTypeLayout;
    private LinearLayout storeDaysLayout;
    private LinearLayout notifyStatusLayout;
    private LinearLayout statusLayout;
    private LinearLayout expressCompanyLayout;

    private TextView searchTypeText;
    private TextView storeDaysText;
    private TextView notifyStatusText;
    private TextView statusText;
    private TextView expressCompanyText;
    private IconTextView scanButton;
    private IconTextView queryButton;
    private ClearEditText keywordEdit;

    private RecyclerView orderList;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout emptyLayout;
    private Button expatriateSureButton;
    private LinearLayout expatriateSureLayout;
    private IconTextView selectAllButton;
    private TextView signButton;
    private TextView courierNameText;
    private TextView expatriateButton;
    private TextView returnButton;
    private TextView retainButton;
    private OrderAdapter orderAdapter;
    /**
     * Log tag for most debug output here, though the network callbacks log under a fixed tag
     * instead.
     */
    private String TAG = NoSignActivity.class.getSimpleName();
    /**
     * The one list of rows shown by orderAdapter, which gets this same reference through
     * setOrders. Selection lives on each OrderList, and a page-1 load clears this list in place
     * rather than replacing it.
     */
    private ArrayList<OrderList> orders = new ArrayList<>();
    /**
     * Set when a courier is picked in the courier dialog and passed unchanged to
     * presenter.dispatch. Until a pick is made it stays empty.
     */
    private String courierData = "";
    /**
     * Title of the picked courier, shown in courierNameText above the confirm button.
     */
    private String courierName = "";
    /**
     * Mode string from the intent. The values "homefragment", "search_order" and
     * "search_order_scan" are compared in many places below.
     */
    private String fromPage = "";
    /**
     * Express id of the row opened in the edit dialog, read from its bundle as an int.
     */
    private int expId;
    /**
     * This field and the four after it are filled on each valid submit of the edit dialog, so that
     * onSetExpressDone can copy them into the row later.
     */
    private String expIdValue;
    private String phone;
    private String pickupCode;
    private String expName;
    private String expCode;
    /**
     * A TextView that is never added to the layout and only holds the id of the express-company
     * filter. Empty text means "全部", so the expId form field goes out blank.
     */
    private TextView expIdField;
    /**
     * Order id from the edit dialog's bundle, sent as a string to presenter.submitOrder.
     */
    private int orderId;
    //编辑订单
    private NoticeEditItemDialog editDialog;
    /**
     * Detached TextView that holds the express id for the edit dialog. It is seeded with the row's
     * expId, handed to showExpressPicker, and read back on submit.
     */
    private TextView expIdLabel;
    /**
     * Tells the scan result where to go: 1 fills the search keyword and reloads, 2 fills the
     * express-code field of the open edit dialog.
     */
    private int scanTarget = 1;

    //列表Item的点击事件
    ViewItemClickListener itemClickListener = (view, position, bundle) -> {
        int id = view.getId();
        if (id == IndexResources.Id.ll_search_item || id == IndexResources.Id.view_left_item) {//选中当前item view_left_item
            // Any row can be toggled here, including those with status 126 or 246, which
            // toggleSelectAll leaves alone.
            boolean selected = orders.get(position).isSelected();
            orders.get(position).setSelected(!selected);
            // Recounts over every row instead of adjusting a running total. The label then reads,
            // for example, "全选(3)" with three rows selected, or plain "全选" with none.
            int count = 0;
            for (OrderList data : orders) {
                if (data.isSelected()) {
                    count++;
                }
            }
            if (count == 0) {
                selectAllButton.setText("全选");
            } else {
                selectAllButton.setText(String.format("全选(%s)", count));
            }
            // Redraws only the clicked row, so other rows keep their scroll and state.
            orderAdapter.refreshItem(0, position);//局部刷新
        } else if (id == IndexResources.Id.tv_search_resend || id == IndexResources.Id.ictv_order_send_msg) {//重发
            // The row is marked as resent right away, before the request answers. The id goes to
            // resendSms as a string.
            resendSms("" + orders.get(position).getId(), position);
            orders.get(position).setResend(true);
            orderAdapter.refreshItem(0, position);//局部刷新
        } else if (id == IndexResources.Id.tv_search_order_phone) {//拨打电话
            // The adapter passes the number under the key "userphone" in the bundle.
            String userPhone = bundle.getString("userphone");
            AppUtils.dialPhone(NoSignActivity.this, userPhone);
        } else if (id == IndexResources.Id.ictv_phone_edit) {//手机号编辑
            String userPhone = bundle.getString("userphone");
            // Here expId is read as a string, while showEditOrderDialog reads the same key with
            // getInt.
            String expId = bundle.getString("expId");
            showPhoneEditDialog(position, userPhone, expId);
        } else if (id == IndexResources.Id.ictv_edit_order_update) {//编辑订单
            showEditOrderDialog(bundle, position);
        }
    };

    //加载更多
    OnLoadMoreListener refreshListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshlayout) {
            // Expects searchPage to hold the page number stored by the last successful response.
            // After page 1, for example, this asks for "2".
            String searchPage = SpUtils.getStringPref("User", NoSignActivity.this, "searchPage");
            int page = Integer.parseInt(searchPage) + 1;
            // The refresh layout is passed on so the response callbacks can end the footer's
            // loading state.
            loadNoSignData(refreshlayout, "" + page, false);
        }
    };

    @Override
    protected IndexPresenter createPresenter() {
        // Delegates to newPresenter, which is protected, so a subclass can supply a different
        // IndexPresenter.
        return newPresenter();
    }


    @Override
    protected int getLayoutId() {
        return IndexResources.Layout.activity_no_sign;
    }

    @Override
    protected void initViews() {
        // readFromIntent must run first because bindViews and setupList branch on fromPage.
        // setupList creates orderAdapter, which bindListeners then needs.
        readFromIntent();
        bindViews();
        setupList();
        bindListeners();
        // Registers the scan callback once at startup, and it is registered again before each
        // later scan.
        startScan();
    }

    protected IndexPresenter newPresenter() {
        return new IndexPresenter();
    }

    /**
     * fromPage chooses the mode: "homefragment" lists unsigned parcels with filters, while
     * "search_order" and "search_order_scan" run queryOrder. Without a "from" extra it stays empty.
     */
    private void readFromIntent() {
        Bundle bundle = getIntentExtras();
        if (bundle != null) {
            fromPage = bundle.getString("from", "");
        }
    }


    private void setupList() {
        // With checkLiteralMismatch true, the "homefragment" mode skips setStatusBar. Every other
        // case calls it with the same arguments.
        if (AppUtils.checkLiteralMismatch()) {
            if (!"homefragment".equals(fromPage)) {
                setStatusBar(true, true, true);
            }
        } else {
            setStatusBar(true, true, true);
        }

        orderAdapter = new OrderAdapter(this, fromPage);
        orderList.setAdapter(orderAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        orderList.setLayoutManager(linearLayoutManager);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableLoadMore(true);
        // Pull-to-refresh is off and only the load-more footer is active; fresh data comes from
        // page-1 reloads started by the UI.
        refreshLayout.setEnableRefresh(false);
        // Scan mode opens the full-screen scanner without loading anything first. The result
        // reaches the keyword through the callback from startScan, which then triggers the load.
        if ("search_order_scan".equals(fromPage)) {
            scanTarget = 1;
            startFullScreenScan(this, scanTarget);
        } else {
            if ("homefragment".equals(fromPage)) {
                keywordEdit.setFocusable(true);
            }
            keywordEdit.requestFocus();
            // All other modes, including an empty fromPage, load page 1 right away with the
            // progress tip shown.
            loadNoSignData(null, "1", true);
        }
    }

    private void bindViews() {
        LinearLayout llSelectStatus = findViewById(IndexResources.Id.ll_select_status);
        View viewLine2 = findViewById(IndexResources.Id.view_line2);
        // For any other fromPage, both views keep their layout visibility and titleRes stays 0.
        int titleRes = 0;
        if ("homefragment".equals(fromPage)) {
            llSelectStatus.setVisibility(View.VISIBLE);
            viewLine2.setVisibility(View.VISIBLE);
            titleRes = IndexResources.string.no_sign;
        } else if ("search_order".equals(fromPage)
                || "search_order_scan".equals(fromPage)) {
            llSelectStatus.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
            titleRes = IndexResources.string.search_order_title;
        }
        // The toolbar's right button becomes the select-all control, and clickListener recognises
        // it by the id toolbar_rightbutton.
        selectAllButton = setupToolbarWithRightButton(true, titleRes,
                IndexResources.string.all_select, IndexResources.Id.nosign_toolbar);
        searchTypeText = findViewById(IndexResources.Id.tv_no_sign_search_type);
        keywordEdit = findViewById(IndexResources.Id.et_nosign_search_keyword);
        scanButton = findViewById(IndexResources.Id.ictv_no_sign_scan);
        storeDaysText = findViewById(IndexResources.Id.tv_store_days);
        notifyStatusText = findViewById(IndexResources.Id.tv_notify_status);
        statusText = findViewById(IndexResources.Id.tv_status);
        expressCompanyText = findViewById(IndexResources.Id.tv_express_companys);
        // Made in code instead of looked up, so it can act as an invisible holder for the company
        // filter's id.
        expIdField = new TextView(this);
        orderList = findViewById(IndexResources.Id.rc_no_sign);
        retainButton = findViewById(IndexResources.Id.tv_retention);
        returnButton = findViewById(IndexResources.Id.tv_return);
        expatriateButton = findViewById(IndexResources.Id.tv_expatriate);
        signButton = findViewById(IndexResources.Id.tv_sign);
        refreshLayout = findViewById(IndexResources.Id.sr_no_sign);
        emptyLayout = findViewById(IndexResources.Id.rl_no_sign_empty);
        expatriateSureLayout = findViewById(IndexResources.Id.ll_expatriate_sure);
        searchTypeLayout = findViewById(IndexResources.Id.ll_search_type);
        expatriateSureButton = findViewById(IndexResources.Id.btn_expatriate_sure);
        courierNameText = findViewById(IndexResources.Id.tv_no_sign_courier_name);
        // The confirm bar for dispatch stays hidden until a courier is picked in
        // showCourierDialog.
        expatriateSureLayout.setVisibility(View.GONE);
        storeDaysLayout = findViewById(IndexResources.Id.ll_no_sign_select1);
        notifyStatusLayout = findViewById(IndexResources.Id.ll_no_sign_select2);
        statusLayout = findViewById(IndexResources.Id.ll_no_sign_select3);
        expressCompanyLayout = findViewById(IndexResources.Id.ll_no_sign_select4);
        queryButton = findViewById(IndexResources.Id.ictv_no_sign_query);
    }

    private void bindListeners() {
        // A single clickListener handles every button and filter, telling them apart by view id or
        // by comparing the view object itself.
        searchTypeLayout.setOnClickListener(clickListener);
        storeDaysLayout.setOnClickListener(clickListener);
        notifyStatusLayout.setOnClickListener(clickListener);
        statusLayout.setOnClickListener(clickListener);
        expressCompanyLayout.setOnClickListener(clickListener);
        retainButton.setOnClickListener(clickListener);
        returnButton.setOnClickListener(clickListener);
        expatriateButton.setOnClickListener(clickListener);
        signButton.setOnClickListener(clickListener);
        selectAllButton.setOnClickListener(clickListener);
        queryButton.setOnClickListener(clickListener);
        keywordEdit.setOnEditorActionListener(editorActionListener);
        scanButton.setOnClickListener(clickListener);
        expatriateSureButton.setOnClickListener(clickListener);
        // refreshListener is the load-more handler, since refresh is disabled in setupList.
        refreshLayout.setOnLoadMoreListener(refreshListener);
        // All adapter callbacks go to the same itemClickListener, which tells them apart by the
        // clicked view's id.
        orderAdapter.setItemListener(itemClickListener);
        orderAdapter.setResendListener(itemClickListener);
        orderAdapter.setPhoneListener(itemClickListener);
        orderAdapter.setPhoneEditListener(itemClickListener);
        orderAdapter.setUpdateListener(itemClickListener);
    }

    /**
     * Rows with status 126 or 246 are never changed here. If any other row is unselected, all
     * other rows become selected; otherwise all of them are cleared. With 5 rows, 2 of them
     * unselected 126 rows and 1 of the rest unselected, count is 2 and toSelect is 1, so 3 rows
     * end up selected and the label reads "全选(3)".
     */
    private void toggleSelectAll() {
        int count = 0, toSelect = 0;
        for (OrderList data : orders) {
            if (!data.isSelected()) {
                if ("126".equals(data.getStatus())
                        || "246".equals(data.getStatus())) {
                    count++;
                } else {
                    toSelect++;
                }
            }
        }

        for (OrderList data : orders) {
            if (!"126".equals(data.getStatus())
                    && !"246".equals(data.getStatus())) {
                data.setSelected(toSelect != 0);
            }
        }
        if (toSelect == 0) {
            selectAllButton.setText("全选");
        } else {
            // The number shown is the row total minus the unselected 126/246 rows, so selected
            // 126/246 rows are counted in it.
            selectAllButton.setText(String.format("全选(%s)", orders.size() - count));
        }
        // Every row's state may have changed, so the whole list is redrawn.
        orderAdapter.refreshAll();
    }

    /**
     * True when at least one row, of any status, is selected. Retain, return, sign, courier fetch
     * and dispatch all check this before they act.
     */
    private boolean hasSelection() {
        boolean hasSelection = false;
        for (OrderList data : orders) {
            if (data.isSelected()) {
                hasSelection = true;
            }
        }
        return hasSelection;
    }

    /**
     * Joins the express codes of the selected rows with commas in list order, such as "A1,B2" for
     * two rows. This string goes to presenter.retain and presenter.dispatch.
     */
    private String selectedExpCodes() {
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).isSelected()) {
                if (StringUtils.isBlank(ids.toString())) {
                    ids.append(orders.get(i).getExpcode());
                } else {
                    ids.append("," + orders.get(i).getExpcode());
                }
            }
        }
        return ids.toString();
    }


    /**
     * Builds a JSON array with one object per selected row, holding expCode and expId.
     * signSelected sends it as the "data" form field.
     */
    private String selectedExpJson() {
        ArrayList listString = new ArrayList();
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).isSelected()) {
                Map map = new HashMap();
                map.put("expCode", orders.get(i).getExpcode());
                map.put("expId", orders.get(i).getExpId());
                listString.add(map);
            }
        }
        String jsonStr = JsonUtils.listToJsonString(listString);
        Log.e(TAG, jsonStr);
        return jsonStr;
    }

    /**
     * Gives the count shown in the confirmation message of retain, return and sign.
     */
    private int countSelected() {
        int count = 0;
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Filled only by the store-days branch. Its popup handler reads this field when an item is
     * picked, while the other filters build local lists of their own.
     */
    ArrayList<String> spinnerItems = new ArrayList<>();
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any click other than the dispatch confirm button hides the confirm bar, so the
            // courier pick must be confirmed before anything else is touched.
            if (v != expatriateSureButton) {
                expatriateSureLayout.setVisibility(View.GONE);
            }
            int id = v.getId();
            spinnerItems.clear();
            if (id == IndexResources.Id.ictv_no_sign_scan) {
                scanTarget = 1;
                // startScan is registered again before the scanner opens, because the edit dialog
                // may have switched scanTarget to 2.
                startScan();
                startFullScreenScan(NoSignActivity.this, scanTarget);
            } else if (id == IndexResources.Id.ll_search_type) {
                showSearchTypeDialog();
            } else if (id == IndexResources.Id.ll_no_sign_select1) {
                // Picking a store-days entry puts its text in storeDaysText, and getDayOffset
                // turns that text into the start date at load time.
                spinnerItems.addAll(Arrays.asList(getResources().getStringArray(IndexResources.array.day_num)));
                showSpinner(spinnerItems, storeDaysLayout, new PopupSpinnerWindow.OnItemSelectedListenter() {
                    @Override
                    public void onItemSelected(View selectView, int position) {
                        storeDaysText.setText(spinnerItems.get(position));
                        loadNoSignData(null, "1", true);
                    }
                });
            } else if (id == IndexResources.Id.ll_no_sign_select2) {
                ArrayList<String> spinnerItems = new ArrayList<>();
                spinnerItems.addAll(Arrays.asList(getResources().getStringArray(IndexResources.array.notify_status)));
                showSpinner(spinnerItems, notifyStatusLayout, new PopupSpinnerWindow.OnItemSelectedListenter() {
                    @Override
                    public void onItemSelected(View selectView, int position) {
                        notifyStatusText.setText(spinnerItems.get(position));
                        loadNoSignData(null, "1", true);
                    }
                });
            } else if (id == IndexResources.Id.ll_no_sign_select3) {
                ArrayList<String> spinnerItems = new ArrayList<>();
                spinnerItems.addAll(Arrays.asList(getResources().getStringArray(IndexResources.array.exp_status)));
                showSpinner(spinnerItems, statusLayout, new PopupSpinnerWindow.OnItemSelectedListenter() {
                    @Override
                    public void onItemSelected(View selectView, int position) {
                        statusText.setText(spinnerItems.get(position));
                        loadNoSignData(null, "1", true);
                    }
                });
            } else if (id == IndexResources.Id.ll_no_sign_select4) {
                // Entry 0 is always "全部" with an empty id. Each company after it adds its name to
                // the visible list and its expId to the matching position in expressCompanyValues.
                ArrayList<ExpressInfo> expressCompany = getSelectedExpressCompanies();
                ArrayList<String> spinnerItems = new ArrayList<>();
                ArrayList<String> expressCompanyValues = new ArrayList<>();
                spinnerItems.add(0, "全部");
                expressCompanyValues.add(0, "");
                for (int i = 0; i < expressCompany.size(); i++) {
                    spinnerItems.add(expressCompany.get(i).getExpName());
                    expressCompanyValues.add(expressCompany.get(i).getExpId() + "");
                }
                // With no companies a toast is shown, but the popup still opens with only "全部".
                if (expressCompany.size() == 0) {
                    ToastUtils.showMessage(" 你还没有合作快递");
                }
                showSpinner(spinnerItems, expressCompanyLayout, new PopupSpinnerWindow.OnItemSelectedListenter() {
                    @Override
                    public void onItemSelected(View selectView, int position) {
                        expressCompanyText.setText(spinnerItems.get(position));
                        // The chosen company id goes into the hidden expIdField, which
                        // loadNoSignData reads as the expId filter.
                        expIdField.setText(expressCompanyValues.get(position));
                        loadNoSignData(null, "1", true);
                    }
                });
            } else if (id == IndexResources.Id.toolbar_rightbutton) {
                toggleSelectAll();
            } else if (v == retainButton) {
                if (!hasSelection()) {
                    ToastUtils.showMessageRes(IndexResources.string.unselect_tips);
                    return;
                }
                String format = String.format("确定要滞留所选择的%s个快递？", countSelected());
                confirmAction(format);
            } else if (v == expatriateButton) {//外派
                // Dispatch has two steps: this fetches the couriers and shows a picker, and
                // expatriateSureButton then sends the chosen courier with the selected codes.
                fetchCouriers();
            } else if (v == expatriateSureButton) {//确定外派
                expatriateSelected();
            } else if (v == returnButton) {//点击退回
                if (!hasSelection()) {
                    ToastUtils.showMessageRes(IndexResources.string.unselect_tips);
                    return;
                }
                String format = String.format("确定要退回所选择的%s个快递？", countSelected());
                confirmAction(format);
            } else if (v == signButton) {//点击签收
                if (!hasSelection()) {
                    ToastUtils.showMessageRes(IndexResources.string.unselect_tips);
                    return;
                }
                String format = String.format("确定要签收所选择的%s个快递？", countSelected());
                confirmAction(format);
            } else if (v == queryButton) {//点击查询
                // Always reloads from page 1, which drops any pages already loaded.
                loadNoSignData(null, "1", true);
            }
        }
    };
    //键值监听
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            loadNoSignData(null, "1", true);
            return true;
        }
    };
    /**
     * Rebuilt from the deliveryStaff array on each successful courier fetch.
     */
    ArrayList<ItemRecord> couriers = new ArrayList<>();

    /**
     * The listener is set right after show and fires with the index into items, which each caller
     * maps back to its own list.
     */
    private void showSpinner(ArrayList<String> items, LinearLayout linearLayout, PopupSpinnerWindow.OnItemSelectedListenter listener) {
        PopupSpinnerWindow popupSpinnerWindow = new PopupSpinnerWindow(this);
        popupSpinnerWindow.show(linearLayout, items);
        popupSpinnerWindow.setOnItemSelectedListenter(listener);
    }

    /**
     * In the search modes this only reads the keyword and search type and hands off to queryOrder.
     * In the unsigned-parcel mode it reads every filter, posts the search, and merges the result
     * page into orders. currentPage "1" restarts the list; any other value appends.
     */
    private void loadNoSignData(RefreshLayout refreshlayout, String currentPage, boolean showTip) {
        User user = getUser();
        if (user == null) {
            Log.e("Orin", "Orin  user == null:");
            return;
        }
        // The visible filter labels are read back from the UI and turned into request values by
        // toStatusCode, toExpressStatusCode and toSyncCode.
        String exp_code = keywordEdit.getText().toString().trim();
        String queryType = searchTypeText.getText().toString().trim();
        String status = statusText.getText().toString().trim();
        String notifyStatus = notifyStatusText.getText().toString().trim();
        queryType = toStatusCode(queryType);
        status = toExpressStatusCode(status);
        notifyStatus = toSyncCode(notifyStatus);
        String company = expIdField.getText().toString().trim();
        // The date window runs from the offset derived from the store-days text up to today.
        String beginTime = DateFormatUtils.getDateAfterDays(getDayOffset(storeDaysText.getText().toString()));
        String endTime = DateFormatUtils.getToday();

        // Both search modes leave here before the fast-double-click check below, because
        // queryOrder makes that check itself.
        if (fromPage.equals("search_order") || fromPage.equals("search_order_scan")) {
            //查询快递
            queryOrder(refreshlayout, queryType, exp_code, currentPage, showTip);
            return;
        }

        // Calls that come in too fast are dropped silently, and the load-more footer is not
        // finished on that path.
        if (AppUtils.isFastDoubleClick()) {
            Log.e("Orin", "Orin  isFastClick == true:");
            return;
        }

        LogUtils.debug(TAG, "getNoSignData -- currentPage:" + currentPage + "  smsStatus: " + notifyStatus + " statusType:" + status + " beginTime: " + beginTime + " endTime: " + endTime
                + " queryType:" + queryType + "  exp_code: " + exp_code + " expId:" + company);
        // pageSize is fixed at 20 and signStatus at "0". The paging field here is named
        // currentPage, while queryOrder uses "p".
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("currentPage", currentPage)
                .addFormDataPart("pageSize", "20")
                .addFormDataPart("signStatus", "0")
                .addFormDataPart("smsStatus", notifyStatus)
                .addFormDataPart("statusType", status)
                .addFormDataPart("beginTime", beginTime)
                .addFormDataPart("endTime", endTime)
                .addFormDataPart("queryType", queryType)
                .addFormDataPart("exp_code", exp_code)
                .addFormDataPart("expId", company)
                .build();


        Observable<String> observable = ApiFactory
                .getInstance()
                .createApi(MobileApi.class, Defaults.STRING_TYPE)
                .search(requestBody);
        // The showTip flag is passed through, so load-more and other calls can hide the progress
        // tip.
        ApiFactory.getInstance().setObservable(this, observable, showTip, true, new RxCallback<String>() {
            @Override
            public void onNext(String response) {
                Log.e("Orin", "Orin  getNoSignData:" + response);
                JsonObject json = JsonUtils.parseJson(response);
                int code = JsonUtils.getInt(json, "code");
                String msg = JsonUtils.getString(json, "msg");
                if (code == 0) {
                    // The "data" child holds the page model: the rows, the current page and the
                    // total number of pages.
                    JsonObject data = JsonUtils.parseJsonChild(response, "data");
                    SearchOrderModel<OrderList> resp = new Gson().fromJson(data, new TypeToken<SearchOrderModel<OrderList>>() {
                    }.getType());
                    LogUtils.debug("未签收搜索：" + resp.getList().toString());
                    // On page 1 the stored paging values and the rows are cleared before the check
                    // below, so that check starts from the preference's default.
                    if ("1".equals(currentPage)) {
                        SpUtils.removePref("User", NoSignActivity.this, "searchCurPage");
                        SpUtils.removePref("User", NoSignActivity.this, "searchPage");
                        orders.clear();
                    }
                    // The new rows are appended only while the stored page is below totalPages.
                    // For example, with a stored page of 2 and totalPages of 2, the response is
                    // dropped.
                    int intPref = SpUtils.getIntPref("User", NoSignActivity.this, "searchCurPage");
                    if (intPref < resp.getTotalPages()) {
                        orders.addAll(resp.getList());
                    }
                    // An empty list shows the empty layout. If earlier rows exist but this page
                    // brought none, the view is left as it was.
                    if (orders.size() == 0) {
                        showLayout(emptyLayout);   //无数据时显示空布局
                        orderList.setVisibility(View.GONE);
                    } else {
                        if (resp.getList().size() > 0) {
                            selectAllButton.setText("全选");
                            orderList.setVisibility(View.VISIBLE);
                            hideLayout(emptyLayout);
                            orderAdapter.setOrders(orders);
                            orderAdapter.refreshAll();
                        }
                    }
                    // The paging state is saved after every successful response, and
                    // refreshListener reads searchPage to ask for the next page.
                    SpUtils.putIntPref("User", NoSignActivity.this, "searchCurPage", resp.getCurPage());
                    SpUtils.putStringPref("User", NoSignActivity.this, "searchPage", currentPage);
                } else {
                    ToastUtils.showMessage(msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("Orin", "Orin onError getNoSignData:" + e.getMessage());
                // On failure the footer ends in its failed state, and no toast is shown.
                if (refreshlayout != null) {
                    refreshlayout.finishLoadMore(false);
                }
            }

            @Override
            public void onComplete() {
                if (refreshlayout != null) {
                    refreshlayout.finishLoadMore();
                }
            }
        });
    }


    /**
     * Searches orders over a fixed 90-day window and merges the results with the same paging rules
     * as loadNoSignData. The form fields differ: the page goes in "p", smsStatus is "3", and
     * search is "0". The fast-double-click check runs before the user check here.
     */
    public void queryOrder(RefreshLayout refreshlayout, String queryType, String exp_code, String currentPage, boolean showTip) {
        if (AppUtils.isFastDoubleClick()) {
            Log.e("Orin", "Orin isFastClick queryOrder:");
            return;
        }
        // The current time in milliseconds is sent as requestSign.
        long timeLong = System.currentTimeMillis();
        String beginTime = DateFormatUtils.getDateAfterDays(-90);
        String endTime = DateFormatUtils.getToday();
        User user = getUser();
        if (user == null) {
            return;
        }
        LogUtils.debug(TAG, "queryOrder -- p:" + currentPage + "  smsStatus: " + "3" + " search:" + "0" + " beginTime: " + beginTime + " endTime: " + endTime
                + " queryType:" + queryType + "  expcode: " + exp_code);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("expcode", exp_code)
                .addFormDataPart("queryType", queryType)
                .addFormDataPart("smsStatus", "3")
                .addFormDataPart("p", currentPage)
                .addFormDataPart("pageSize", "20")
                .addFormDataPart("beginTime", beginTime)
                .addFormDataPart("endTime", endTime)
                .addFormDataPart("requestSign", "" + timeLong)
                .addFormDataPart("pageType", "2")
                .addFormDataPart("search", "0")
                .build();
        Observable<String> observable = ApiFactory
                .getInstance()
                .createApi(MobileApi.class, Defaults.STRING_TYPE)
                .query(requestBody);
        ApiFactory.getInstance().setObservable(this, observable, showTip, true, new RxCallback<String>() {
            @Override
            public void onNext(String response) {
                Log.e("Orin", "Orin  queryOrder:" + response);
                JsonObject json = JsonUtils.parseJson(response);
                int code = JsonUtils.getInt(json, "code");
                String msg = JsonUtils.getString(json, "msg");
                if (code == 0) {
                    // Here the select-all label is reset on every successful response, even when
                    // the page brings no rows.
                    selectAllButton.setText("全选");
                    JsonObject data = JsonUtils.parseJsonChild(response, "data");
                    SearchOrderModel<OrderList> resp = new Gson().fromJson(data, new TypeToken<SearchOrderModel<OrderList>>() {
                    }.getType());
                    LogUtils.debug("快递搜索：" + resp.getList().toString());
                    if ("1".equals(currentPage)) {
                        SpUtils.removePref("User", NoSignActivity.this, "searchCurPage");
                        SpUtils.removePref("User", NoSignActivity.this, "searchPage");
                        orders.clear();
                    }
                    // Uses the same stored-page guard as the unsigned list, with the same
                    // preference keys, so the two modes share paging state.
                    int searchCurPage = SpUtils.getIntPref("User", NoSignActivity.this, "searchCurPage");
                    if (searchCurPage < resp.getTotalPages()) {
                        orders.addAll(resp.getList());
                    }
                    if (orders.size() == 0) {
                        showLayout(emptyLayout);   //无数据时显示空布局
                        orderList.setVisibility(View.GONE);
                    } else {
                        if (resp.getList().size() > 0) {
                            orderList.setVisibility(View.VISIBLE);
                            hideLayout(emptyLayout);
                            orderAdapter.setOrders(orders);
                            orderAdapter.refreshAll();
                        }
                    }
                    SpUtils.putIntPref("User", NoSignActivity.this, "searchCurPage", resp.getCurPage());
                    SpUtils.putStringPref("User", NoSignActivity.this, "searchPage", currentPage);
                } else {
                    ToastUtils.showMessage(msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("Orin", "Orin onError queryOrder:" + e.getMessage());
                if (refreshlayout != null) {
                    refreshlayout.finishLoadMore(false);
                }
            }

            @Override
            public void onComplete() {
                if (refreshlayout != null) {
                    refreshlayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Row index used by the resend callback, showEditOrderDialog and onSetExpressDone. Whichever
     * of them wrote last decides the row the next callback touches.
     */
    private int position;

    /**
     * Stores position in a field, because the callback reads this.position rather than the
     * argument.
     */
    private void resendSms(String expid, int position) {
        this.position = position;
        if (getUser() == null) {
            return;
        }
        RechargeHelper.getInstance().resendNotices(this, new ValueCallback<Integer>() {
            @Override
            public void accept(Integer code) {
                // On success the row is marked and then page 1 is reloaded. That reload replaces
                // the list, so the marks last only until the response arrives.
                // RechargeHelper.lowBalanceCode leads to the balance dialog; other codes do nothing.
                if (code == 0) {
                    orders.get(NoSignActivity.this.position).setResend(true);//重发
                    orders.get(NoSignActivity.this.position).setSmsStatus(0);
                    orderAdapter.refreshItem(0, NoSignActivity.this.position);
                    loadNoSignData(null, "1", true);
                } else if (code == RechargeHelper.lowBalanceCode) {
                    RechargeHelper.getInstance().showInsufficientBalanceDialog(NoSignActivity.this);
                }
            }
        }, expid);
    }

    /**
     * Sends the comma-joined codes of the selected rows. The outcome comes back through
     * onRetainDone.
     */
    private void retainSelected() {
        String expSelected = selectedExpCodes();
        presenter.retain(this, expSelected);
    }

    //退回已选择item
    private void returnSelected(String sendReasonId) {
        getUser();
        ArrayList listString = new ArrayList();
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).isSelected()) {
                Map map = new HashMap();
                map.put("expCode", orders.get(i).getExpcode());
                map.put("expId", orders.get(i).getExpId());
                map.put("staffId", "");
                map.put("sendBackReasonId", sendReasonId);
                listString.add(map);
            }
        }
        String jsonStr = JsonUtils.listToJsonString(listString);
        Log.e(TAG, jsonStr);
        presenter.sendBack(this, jsonStr);
    }

    //签收已选择item
    private void signSelected() {
        User user = getUser();
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("data", selectedExpJson())
                .build();
        Observable<String> observable = ApiFactory
                .getInstance()
                .createApi(MobileApi.class, Defaults.STRING_TYPE)
                .signFlagFzRepeat(requestBody);
        ApiFactory.getInstance().setObservable(this, observable, true, true, new RxCallback<String>() {
            @Override
            public void onNext(String response) {
                JsonObject json = JsonUtils.parseJson(response);
                int code = JsonUtils.getInt(json, "code");
                String msg = JsonUtils.getString(json, "msg");
                if (code == 0) {
                    selectAllButton.setText("全选");
                    ToastUtils.showMessage(msg);
                    loadNoSignData(null, "1", true);
                } else {
                    // A failed code shows a toast only if the server sent a message, and a network
                    // error shows the exception message.
                    if (StringUtils.isNotBlank(msg)) {
                        ToastUtils.showMessage(msg);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showMessage(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Uses courierData from the last courier pick together with the codes selected now, so the
     * selection may change between picking and confirming.
     */
    private void expatriateSelected() {
        if (!hasSelection()) {
            ToastUtils.showMessageRes(IndexResources.string.unselect_tips);
            return;
        }
        String expSelected = selectedExpCodes();
        presenter.dispatch(this, courierData, expSelected);
    }

    /**
     * Needs a selection before it loads the store's staff. Each entry of deliveryStaff maps id to
     * itemId, mobile to itemCode and name to itemName.
     */
    private void fetchCouriers() {
        if (!hasSelection()) {
            ToastUtils.showMessageRes(IndexResources.string.unselect_tips);
            return;
        }
        User user = getUser();
        if (user == null) {
            return;
        }
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .build();
        Observable<String> observable = ApiFactory
                .getInstance()
                .createApi(MobileApi.class, Defaults.STRING_TYPE)
                .storeStaff(requestBody);
        ApiFactory.getInstance().setObservable(this, observable, true, true, new RxCallback<String>() {
            @Override
            public void onNext(String response) {
                JsonObject json = JsonUtils.parseJson(response);
                int code = JsonUtils.getInt(json, "code");
                String msg = JsonUtils.getString(json, "msg");
                if (code == 0) {
                    JsonArray deliveryStaff = JsonUtils.getJsonArray(json, "deliveryStaff");
                    // Cleared first, so the dialog shows only this response's couriers.
                    couriers.clear();
                    for (int i = 0; i < deliveryStaff.size(); i++) {
                        ItemRecord data = new ItemRecord();
                        data.setItemId(JsonUtils.getInt(deliveryStaff.get(i).getAsJsonObject(), "id"));
                        data.setItemCode(JsonUtils.getString(deliveryStaff.get(i).getAsJsonObject(), "mobile"));
                        data.setItemName(JsonUtils.getString(deliveryStaff.get(i).getAsJsonObject(), "name"));
                        couriers.add(data);
                        LogUtils.debug(data.toString());
                    }
                    // couriers is never null at this point, so the picker opens even when
                    // deliveryStaff is empty and leaves only the add-courier entry.
                    if (couriers != null) {
                        showCourierDialog(couriers);
                    }
                } else {
                    ToastUtils.showMessage(msg);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * The picker lists the couriers. Its add entry opens the route "/bsindex/activity/addcourier"
     * and closes the dialog, and picking a courier ends the picker and shows the confirm bar.
     */
    private void showCourierDialog(ArrayList<ItemRecord> itemRecords) {
        final Dialog dialog = new Dialog(this, IndexResources.style.dialog);
        dialog.setContentView(IndexResources.Layout.courier_dialog);
        ListView lvCouier = dialog.findViewById(IndexResources.Id.lv_couier);
        TextView tvAdd = dialog.findViewById(IndexResources.Id.tv_add_courier);
        TextListAdapter adapter = new TextListAdapter();
        adapter.setData(this, itemRecords);
        lvCouier.setAdapter(adapter);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment("/bsindex/activity/addcourier");
                dialog.dismiss();
            }
        });
        dialog.show();
        // The adapter reports the pick with a bundle whose "data" value becomes courierData and
        // whose "title" value becomes the displayed name.
        adapter.setListener(new ViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Bundle data) {
                courierData = data.getString("data");
                courierName = data.getString("title");
                expatriateSureLayout.setVisibility(View.VISIBLE);
                courierNameText.setText(courierName);
                dialog.dismiss();
            }
        });
    }


    /**
     * Focuses the keyword and toggles the soft keyboard on every resume. With checkLiteralMismatch
     * true, this happens only in "search_order" mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.checkLiteralMismatch()) {
            if ("search_order".equals(fromPage)) {
                keywordEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            keywordEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both references after super.onDestroy, so any callback that arrives later finds
        // them null.
        if (orderAdapter != null) {
            orderAdapter = null;
        }
        if (orders != null) {
            orders = null;
        }
    }

    /**
     * Offers three search types. The chosen label is written to searchTypeText and mapped to
     * queryType by toStatusCode on the next load. Picking one does not reload by itself.
     */
    private void showSearchTypeDialog() {
        String[] types = {"手机号", "运单号", "取件码"};
        ArrayList<String> dataList = new ArrayList<>(Arrays.asList(types));
        new CircleDialog.Builder()
                .configDialog(params -> {
                    params.backgroundColorPress = getResources().getColor(IndexResources.color.bgColor_alert_button_press);
                    params.animStyle = IndexResources.style.dialogWindowAnim;
                    params.backgroundColor = 0xFFFFFFFF;
                })
                .setTitle("选择搜索类型")
                .setItems(dataList, (parent, view, position, id) -> {
                    String item = dataList.get(position);
                    searchTypeText.setText(item);
                    if ("homefragment".equals(fromPage)) {
                    }
                    // Every type switches the keyword field to numeric input, then focuses it and
                    // toggles the keyboard.
                    keywordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    keywordEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                })
                .setNegative("取消", null)
                .configNegative(params -> {
                    params.textColor = getResources().getColor(IndexResources.color.base_color);
                    params.styleText = Typeface.BOLD;
                    params.textSize = 50;
                })
                .configItems(params -> {
                    params.textColor = getResources().getColor(IndexResources.color.base_color);
                    params.bottomMargin = 20;
                })
                .configTitle(params -> {
                    params.textSize = 50;
                })
                .show(getSupportFragmentManager());
    }

    /**
     * Sets the scan callback on FullScreenScanActivity through a static call, so the handler
     * registered last is the one that runs. It is registered again before each scan.
     */
    private void startScan() {
        FullScreenScanActivity.setScanCallback(new ScanCallback() {
            @Override
            public void onScanResult(String result, Bitmap barcode, int scanTarget) {
                // This scanTarget is the callback's own argument, which hides the field of the
                // same name.
                switch (scanTarget) {
                    case 1:
                        // A scanned code is treated as a waybill number: the search type is set to
                        // "运单号" and page 1 reloads.
                        keywordEdit.setText(result);
                        searchTypeText.setText("运单号");
                        loadNoSignData(null, "1", true);
                        break;
                    case 2:
                        // Target 2 assumes an edit dialog exists, because only the edit dialog's
                        // scan button sets scanTarget to 2.
                        editDialog.getmCletEditOrderExpcode().setText(result);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Shows a confirmation dialog. On confirm it checks the message for "滞留", then "退回", then
     * "签收", and runs the matching action. The dialog closes whether or not the user confirmed.
     */
    private void confirmAction(String msg) {
        CommomDialog dialog = new CommomDialog(this, IndexResources.style.dialog, msg, new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    if (msg.contains("滞留")) {
                        NoSignActivity.this.retainSelected();
                    } else if (msg.contains("退回")) {
                        // Returning needs a reason first. The reasons are requested, and the list
                        // dialog opens only if at least one comes back.
                        BackReasonHelper reasonHelper = new BackReasonHelper();
                        reasonHelper.requestBackReasons();
                        reasonHelper.setCallback(new BackReasonHelper.BackReasonCallback() {
                            @Override
                            public void onBackReasonsLoaded(List<BackReasonResp.BackReasonInfo> backReasons) {
                                Log.e(TAG, "data:" + backReasons);
                                if (backReasons == null || backReasons.size() == 0) {
                                    return;
                                }
                                final BsBackReasonListDialog reasonListDialog =
                                        new BsBackReasonListDialog(NoSignActivity.this, backReasons);
                                reasonListDialog.setOnBackReasonItemListener(new BackReasonAdapter.OnReasonSelectListener() {
                                    @Override
                                    public void onReasonSelected(BackReasonResp.BackReasonInfo item) {
                                        Log.e(TAG, "data:" + item.getReason() + item.getId());
                                        returnSelected(item.getId() + "");
                                        reasonListDialog.dismiss();
                                    }
                                });
                                reasonListDialog.show();
                            }
                        });
                    } else if (msg.contains("签收")) {
                        signSelected();
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.setTitle("提示").show();
    }


    /**
     * 修改手机号
     */
    private void showPhoneEditDialog(final int serialNum, final String phoneNum, String expId) {
        // The dialog cannot be dismissed by touching outside, only with cancel or a successful
        // submit.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(View.inflate(this, IndexResources.Layout.dialog_phone_edit, null));
        dialog.setCanceledOnTouchOutside(false);
        final ClearEditText phoneEdit = dialog.findViewById(IndexResources.Id.clet_editorder_phone);
        IconTextView tvVoice = dialog.findViewById(IndexResources.Id.ictv_voice);
        TextView tvCancel = dialog.findViewById(IndexResources.Id.cancel);
        TextView tvSubmit = dialog.findViewById(IndexResources.Id.submit);
        phoneEdit.setText(phoneNum);
        dialog.show();
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPhone = phoneEdit.getText().toString().trim();
                // The number is trimmed, must not be blank, and must be exactly 11 characters
                // long; a 10-character entry is rejected with a toast.
                if (StringUtils.isBlank(newPhone)) {
                    ToastUtils.showMessage("手机号不能为空");
                    return;
                }
                if (newPhone.length() != 11) {
                    ToastUtils.showMessage("手机号不合格");
                    return;
                }

                updatePhone(dialog, serialNum, newPhone, expId);
            }
        });

        tvVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice input replaces the field with the recognised text, which goes through the
                // same checks on submit.
                BaiduEventManager manager = BaiduEventManager.getInstance(NoSignActivity.this, new BaiduEventManager.OnBaiduResult() {
                    @Override
                    public void onResult(String str) {
                        LogUtils.debug(TAG, "str:" + str);
                        phoneEdit.setText(str);
                    }
                }, new BaiduEventDialog(NoSignActivity.this));
                manager.start();
            }
        });
    }

    /**
     * Posts the row's expId with the new number to completeApk8. On code 0 the row at serialNum
     * gets the number, is flagged with updatePhone and is redrawn, and the dialog closes. The
     * server message is shown either way.
     */
    private void updatePhone(Dialog dialog, int serialNum, String newPhone, String expId) {
        User user = getUser();
        if (user == null) {
            return;
        }
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("expId", expId)
                .addFormDataPart("telPhone", newPhone)
                .build();
        Observable<String> observable = ApiFactory
                .getInstance()
                .createApi(MobileApi.class, Defaults.STRING_TYPE)
                .completeApk8(requestBody);
        ApiFactory.getInstance().setObservable(this, observable, true, true, new RxCallback<String>() {
            @Override
            public void onNext(String response) {
                JsonObject json = JsonUtils.parseJson(response);
                int code = JsonUtils.getInt(json, "code");
                String msg = JsonUtils.getString(json, "msg");
                if (code == 0) {//修改成功
                    orders.get(serialNum).setUserPhone(newPhone);
                    orders.get(serialNum).setUpdatePhone(true);
                    orderAdapter.setOrders(orders);
                    orderAdapter.refreshItem(0, serialNum);
                    dialog.dismiss();
                }
                ToastUtils.showMessage(msg);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Opens the full-width order edit dialog for one row. It records expId, orderId and the row
     * position so that a valid submit can go to the presenter and onSetExpressDone can update the
     * row later.
     */
    private void showEditOrderDialog(Bundle data, final int serialNum) {
        expId = data.getInt("expId");
        orderId = data.getInt("orderId");
        position = serialNum;
        // Stored in the field so the scan callback and voice input can reach its fields.
        editDialog = new NoticeEditItemDialog(this, data);
        expIdLabel = new TextView(this);
        expIdLabel.setText(expId + "");
        //取消
        editDialog.setCancelListener(new NoticeEditItemDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
            }
        });
        //提交
        editDialog.setSubmitListener(new NoticeEditItemDialog.OnSubmitClickListener() {
            @Override
            public void onClick(View view, String... values) {
                // The values come in the order phone, pickup code, express name, express code.
                // They are stored in fields before validation, so a rejected submit still
                // overwrites them.
                expIdValue = expIdLabel.getText().toString().trim();
                phone = values[0];
                pickupCode = values[1];
                expName = values[2];
                expCode = values[3];

                // Checked in order: express id, pickup code, phone present, phone valid by
                // isMobilePhone, express code. The first failure shows its toast and stops.
                if (StringUtils.isBlank(expIdValue)) {
                    ToastUtils.showMessage("请选择快递公司");
                    return;
                }
                if (StringUtils.isBlank(pickupCode)) {
                    ToastUtils.showMessage("请输入取件码");
                    return;
                }
                if (StringUtils.isBlank(phone)) {
                    ToastUtils.showMessage("请输入手机号");
                    return;
                }
                if (!StringUtils.isMobilePhone(phone)) {
                    ToastUtils.showMessage("手机号不合法");
                    return;
                }
                if (StringUtils.isBlank(expCode)) {
                    ToastUtils.showMessage("请输入面单号");
                    return;
                }
                submitEditOrder(editDialog, position, orderId + "", phone, expCode, pickupCode, expIdValue + "", expName);
            }
        });
        editDialog.setScanListener(new NoticeEditItemDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Target 2 routes the scanned code into this dialog's express-code field.
                scanTarget = 2;
                startScan();
                startFullScreenScan(NoSignActivity.this, scanTarget);
            }
        });

        editDialog.setVoiceListener(new NoticeEditItemDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaiduEventManager manager = BaiduEventManager.getInstance(NoSignActivity.this, new BaiduEventManager.OnBaiduResult() {
                    @Override
                    public void onResult(String str) {
                        LogUtils.debug(TAG, "str:" + str);
                        // Voice input fills only the phone field of the edit dialog.
                        editDialog.getClet_edit_order_phone().setText(str);
                    }
                }, new BaiduEventDialog(NoSignActivity.this));
                manager.start();
            }
        });


        editDialog.setLlEditExpListener(new NoticeEditItemDialog.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker writes its result to the dialog's express text and to expIdLabel,
                // which submit reads as the express id.
                showExpressPicker(editDialog.getTv_edit_order_exp(), expIdLabel, editDialog.getTv_edit_order_exp(), false, false);
            }
        });
        editDialog.show();
        //获取屏幕宽高
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The width is set after show and made as wide as the default display.
        WindowManager.LayoutParams layoutParams = editDialog.getWindow().getAttributes();
        layoutParams.width = display.getWidth();
        editDialog.getWindow().setAttributes(layoutParams);
    }


    private void submitEditOrder(Dialog dialog, int position, String orderId, String telPhone, String expCode, String shelfCode, String expTypeId, String expName) {
        User user = getUser();
        if (user == null) {
            ToastUtils.showMessage("登录过期");
            return;
        }
        // pickupCode goes in as shelfCode and the express id as expTypeId. The result is reported
        // through onSetExpressDone.
        presenter.submitOrder(this, orderId, telPhone, expCode, shelfCode, expTypeId);
    }

    /**
     * On status 0 this copies the fields captured at submit into the row at position. The express
     * id is the one submitted from the dialog.
     */
    public void onSetExpressDone(int status) {
        if (status != 0) {
            return;
        }
        orders.get(position).setUserPhone(phone);
        orders.get(position).setExpcode(expCode);
        // expIdValue was checked as not blank on submit. It is parsed here as an int.
        orders.get(position).setExpId(Integer.parseInt(expIdValue));
        orders.get(position).setExpName(expName);
        orders.get(position).setShelfCode(pickupCode);
        orders.get(position).setUpdatePhone(true);
        orderAdapter.setOrders(orders);
        orderAdapter.refreshItem(0, position);
        editDialog.dismiss();
    }


    /**
     * Only status 0 resets the label, shows "滞留成功" and reloads page 1. Any other status leaves the
     * screen unchanged.
     */
    public void onRetainDone(int status) {
        if (status != 0) {
            return;
        }
        selectAllButton.setText("全选");
        ToastUtils.showMessage("滞留成功");
        loadNoSignData(null, "1", true);
    }

    /**
     * Reloads page 1 and hides the confirm bar for any status, so the bar must be reopened through
     * a new courier pick.
     */
    public void onExpatriateDone(int status) {
        loadNoSignData(null, "1", true);
        expatriateSureLayout.setVisibility(View.GONE);
    }

    /**
     * Resets the select-all label and reloads page 1, which also clears every row's selection.
     */
    public void resetAndReload() {
        selectAllButton.setText("全选");
        loadNoSignData(null, "1", true);
    }
}
