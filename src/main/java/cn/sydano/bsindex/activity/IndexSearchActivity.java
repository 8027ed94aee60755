/*
 * Runs a deprecated order search screen. Orders are looked up by keyword and by a type chosen from
 * a dialog (phone number, waybill number or pickup code), and results page in through load-more. A
 * search starts from the keyboard's search action, from a scan result, or from a load-more pull.
 * Each path ends in searchOrders, which posts a multipart form and adds the decoded OrderList rows
 * to the shared orders list. Paging state lives in SharedPreferences under "searchPage" (the last
 * requested page, as a string) and "searchCurPage" (the server's current page). The static scan
 * callback is registered in startScan and cleared in onDestroy.
 */
package cn.sydano.bsindex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.dalviza.zbar.core.ScanCallback;
import cn.dalviza.zbar.scan.FullScreenScanActivity;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.model.OrderList;
import cn.sydano.bsbase.model.SearchOrderModel;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.DateFormatUtils;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.ClearEditText;
import cn.sydano.bsbase.weight.Dialog.CircleDialog;
import cn.sydano.bsbase.weight.Dialog.callback.ConfigButton;
import cn.sydano.bsbase.weight.Dialog.callback.ConfigDialog;
import cn.sydano.bsbase.weight.Dialog.callback.ConfigItems;
import cn.sydano.bsbase.weight.Dialog.callback.ConfigTitle;
import cn.sydano.bsbase.weight.Dialog.params.ButtonParams;
import cn.sydano.bsbase.weight.Dialog.params.DialogParams;
import cn.sydano.bsbase.weight.Dialog.params.ItemsParams;
import cn.sydano.bsbase.weight.Dialog.params.TitleParams;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.adapter.SearchOrderAdapter;
import cn.sydano.bsindex.api.MobileApi;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.MultipartBody;

import rx.Observable;

@Deprecated
@Route(path = "/bsindex/activity/indexsearch")
public class IndexSearchActivity extends BaseIndexActivity implements TextView.OnEditorActionListener {
    private ClearEditText searchEdit;
    private IconTextView scanIcon;
    private TextView typeText;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private SearchOrderAdapter adapter;

    private IconTextView selectAllIcon;

    /**
     * Built up across pages and cleared only when page "0" is requested; the adapter is handed
     * this same list after each successful response.
     */
    private ArrayList<OrderList> orders = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntentExtras();
        if (bundle != null) {
            String from = bundle.getString("from");
            // When opened from the home screen, the full-screen scanner is launched at once with
            // code 1, and its result returns through the callback set in startScan().
            if ("homefragment".equals(from)) {
                startFullScreenScan(this, 1);
            }
        }
    }

    @Override
    protected void initViews() {
        initToolbar();
        findViews();
        initRecyclerView();
        // bindListeners uses the adapter, so it has to run after initRecyclerView creates it.
        bindListeners();
        // Registering the scan callback during view setup lets a scan started right away from
        // onCreate deliver its result.
        startScan();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_search_type) {
                showSearchTypeDialog();
            } else if (id == R.id.ictv_search_scan) {
                // The callback is registered again before each scan starts, so this screen is the
                // scanner's current receiver.
                startScan();
                startFullScreenScan(IndexSearchActivity.this, 1);
            } else if (v == selectAllIcon) {
                // Marks each loaded order selected; with an empty list nothing is marked or
                // redrawn.
                for (OrderList order : orders) {
                    order.setSelected(true);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void showSearchTypeDialog() {
        // The chosen label is copied into typeText, and later searches pass that label's text
        // through toStatusCode to get the query type.
        final ArrayList<String> types = new ArrayList<>(Arrays.asList("手机号", "运单号", "取件码"));
        new CircleDialog.Builder()
                .configDialog(new ConfigDialog() {
                    @Override
                    public void onConfig(DialogParams params) {
                        params.backgroundColorPress = getResources().getColor(R.color.bgColor_alert_button_press);
                        params.animStyle = R.style.dialogWindowAnim;
                        params.backgroundColor = Color.WHITE;
                    }
                })
                .setTitle("选择搜索类型")
                .setItems(types, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the visible label changes; no search runs until the next search
                        // action, scan or load-more.
                        IndexSearchActivity.this.typeText.setText(types.get(position));
                    }
                })
                .setNegative("取消", null)
                .configNegative(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textColor = getResources().getColor(R.color.base_color);
                        params.styleText = Typeface.BOLD;
                        params.textSize = 50;
                    }
                })
                .configItems(new ConfigItems() {
                    @Override
                    public void onConfig(ItemsParams params) {
                        params.textColor = getResources().getColor(R.color.base_color);
                        params.bottomMargin = 20;
                    }
                })
                .configTitle(new ConfigTitle() {
                    @Override
                    public void onConfig(TitleParams params) {
                        params.textSize = 50;
                    }
                })
                .show(getSupportFragmentManager());
    }

    private void initToolbar() {
        // The toolbar's right button serves as the select-all control, and clickListener matches
        // it by reference, not by id.
        selectAllIcon = setupToolbarWithRightButton(true, R.string.search_order_title, R.string.all_select, R.id.order_search_toolbar);
    }

    private void findViews() {
        searchEdit = findViewById(R.id.et_search_keyword);
        scanIcon = findViewById(R.id.ictv_search_scan);
        typeText = findViewById(R.id.tv_search_type);
        recyclerView = findViewById(R.id.rv_search);
        refreshLayout = findViewById(R.id.sr_search);
    }

    private void bindListeners() {
        scanIcon.setOnClickListener(clickListener);
        typeText.setOnClickListener(clickListener);
        searchEdit.setOnEditorActionListener(this);

        // One listener serves three item views; onItemClick tells them apart by view id.
        adapter.setLayoutClickListener(itemClickListener);
        adapter.setPhoneClickListener(itemClickListener);
        adapter.setResendClickListener(itemClickListener);

        selectAllIcon.setOnClickListener(clickListener);
    }

    ViewItemClickListener itemClickListener = new ViewItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Bundle extras) {
            int id = view.getId();
            // Clicks that come without extras are ignored, because every branch reads its value
            // from the bundle.
            if (extras != null) {
                if (id == R.id.ll_search_item) {
                    onItemSelected(position);
                    ToastUtils.showMessage("item" + extras.getString("expcode"));
                } else if (id == R.id.tv_search_order_phone) {
                    ToastUtils.showMessage("手机号" + extras.getString("userphone"));
                } else if (id == R.id.tv_search_resend) {
                    ToastUtils.showMessage("重发" + extras.getString("expcode"));
                }
            }
        }
    };

    private void initRecyclerView() {
        adapter = new SearchOrderAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        //不启用下拉刷新
        refreshLayout.setEnableRefresh(false);

        //监听上拉加载
        refreshLayout.setOnLoadMoreListener(refreshListener);
        //初始化上拉加载控件
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
    }

    OnLoadMoreListener refreshListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout layout) {

            // Reads the last requested page saved by searchOrders. For example, a stored "0" makes
            // the next request ask for page "1".
            String curPage = SpUtils.getStringPref("User", IndexSearchActivity.this, "searchPage");
            int page = Integer.parseInt(curPage) + 1;
            // Load-more reuses the current search type label and the trimmed keyword, and passes
            // false so no loading indicator is shown.
            searchOrders(layout, toStatusCode(typeText.getText().toString()), searchEdit.getText().toString().trim(), page + "", false);
        }
    };

    /**
     * Builds a form with the user's two ids, the keyword, the query type, fixed filters (type ALL,
     * shelf 0, express 0), the page and a page size of 10. The date range runs from 90 days before
     * today to today. When getUser() returns null it returns without sending anything or finishing
     * the load-more. layout is null for searches started by the keyboard or a scan, and page "0"
     * means a new search.
     */
    public void searchOrders(final RefreshLayout layout, String type, String expcode, final String page, boolean showLoading) {
        String beginTime = DateFormatUtils.getDateAfterDays(-90);
        String endTime = DateFormatUtils.getToday();
        User user = getUser();
        if (user == null) return;
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("expcode", expcode)
                .addFormDataPart("queryType", type)
                .addFormDataPart("type", "ALL")
                .addFormDataPart("shelfId", "0")
                .addFormDataPart("expId", "0")
                .addFormDataPart("p", page)
                .addFormDataPart("pageSize", "10")
                .addFormDataPart("beginTime", beginTime)
                .addFormDataPart("endTime", endTime)
                .build();
        // The API is created with STRING_TYPE, so the raw response body arrives in onNext as a
        // String and is parsed by hand.
        Observable<String> query = ApiFactory.getInstance().createApi(MobileApi.class, Defaults.STRING_TYPE).query(body);
        ApiFactory.getInstance().setObservable(IndexSearchActivity.this, query, showLoading, true, new RxCallback<String>() {
            @Override
            public void onNext(String s) {
                int code = JsonUtils.getInt(JsonUtils.parseJson(s), "code");
                // Only code 0 is handled; any other code leaves the list and the stored paging
                // state as they were.
                if (code == 0) {
                    JsonObject dat = JsonUtils.parseJsonChild(s, "data");
                    SearchOrderModel<OrderList> data = new Gson().fromJson(dat, new TypeToken<SearchOrderModel<OrderList>>() {
                    }.getType());
                    // A first-page request drops both stored paging keys and the collected orders
                    // before the new rows are added.
                    if ("0".equals(page)) {
                        //第一页
                        SpUtils.removePref("User", IndexSearchActivity.this, "searchCurPage");
                        SpUtils.removePref("User", IndexSearchActivity.this, "searchPage");
                        IndexSearchActivity.this.orders.clear();
                    }
                    // Compares the server page last stored with this response's total. For
                    // example, a stored 3 with getTotalPages() of 3 means this response's rows are
                    // not appended.
                    int searchCurPage = SpUtils.getIntPref("User", IndexSearchActivity.this, "searchCurPage");
                    if (searchCurPage < data.getTotalPages()) {
                        IndexSearchActivity.this.orders.addAll(data.getList());
                    }

                    adapter.setOrders(orders);
                    adapter.notifyDataSetChanged();

                    // Saves the server's current page and the requested page string; the next
                    // load-more reads "searchPage".
                    SpUtils.putIntPref("User", IndexSearchActivity.this, "searchCurPage", data.getCurPage());
                    SpUtils.putStringPref("User", IndexSearchActivity.this, "searchPage", page);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Ends the load-more spinner as failed. Searches with no layout have no spinner to
                // end.
                if (layout != null) layout.finishLoadMore(false);
            }

            @Override
            public void onComplete() {
                if (layout != null) layout.finishLoadMore();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startScan() {
        FullScreenScanActivity.setScanCallback(new ScanCallback() {

            @Override
            public void onScanResult(String result, Bitmap bitmap, int codeType) {
                // Only results reported with codeType 1, the request code this screen starts the
                // scanner with, are handled. A blank result counts as a cancelled scan.
                if (codeType == 1) {
                    if (StringUtils.isBlank(result)) {
                        ToastUtils.showMessage("取消扫描");
                    } else {
                        searchEdit.setText(result);
                        typeText.setText("运单号");
                        // A scan always searches by waybill: the label is set to match, and query
                        // type "2" is passed directly instead of going through toStatusCode.
                        searchOrders(null, "2", result, "0", true);
                    }
                }
            }
        });
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String expcode = searchEdit.getText().toString().trim();
            // A keyboard search always starts again from page "0" and shows the loading indicator.
            searchOrders(null, toStatusCode(typeText.getText().toString()), expcode, "0", true);
            return true;
        }
        // Returning false for other editor actions leaves them to the default handling.
        return false;
    }

    private void onItemSelected(int position) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scan callback is held statically by FullScreenScanActivity, so clearing it stops the
        // scanner from keeping a reference to this finished screen.
        FullScreenScanActivity.setScanCallback(null);
    }

}
