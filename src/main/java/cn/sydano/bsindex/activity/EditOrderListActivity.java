/*
 * Lists the orders of one shelf within a date range, ten per page, and opens the submit screen for
 * an order when the adapter reports its resend action. initViews reads the shelf id, shelf name
 * and both dates from the extras, then titles the toolbar with the shelf name or a fixed title.
 * loadOrders posts these values with a page number, parses the reply with Gson into
 * SearchOrderModel, and merges it into the shared orders list that is handed to
 * NoNotifyOrderAdapter. loadedPage records the last page that loaded, so load-more asks for the
 * next one.
 */
package cn.sydano.bsindex.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.OrderList;
import cn.sydano.bsbase.model.SearchOrderModel;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.adapter.NoNotifyOrderAdapter;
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

import okhttp3.MultipartBody;

import rx.Observable;

@Route(path = "/bsindex/activity/editorderlist")
public class EditOrderListActivity extends BaseIndexActivity {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private NoNotifyOrderAdapter adapter;
    ArrayList<OrderList> orders = new ArrayList<>();
    /**
     * These values come only from the extras; without extras, shelfId stays 0 and the strings stay
     * null.
     */
    private int shelfId;
    private String shelfName;
    private String beginTime, endTime;
    /**
     * Number of the last page that arrived in a successful reply; it changes only in onNext, so a
     * failed load-more asks for the same next page again.
     */
    private int loadedPage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_order_list;
    }

    @Override
    protected void initViews() {
        setStatusBar(true, false, false);
        Bundle bundle = getIntentExtras();
        if (bundle != null) {
            shelfId = bundle.getInt("id");              // 货架ID
            beginTime = bundle.getString("beginTime");
            endTime = bundle.getString("endTime");
            shelfName = bundle.getString("shelfName");    // 货架名
        }
        if (StringUtils.isBlank(shelfName)) {
            setupToolbar(true, R.string.edit_order, R.id.editorder_list_toolbar);
        } else {
            setupToolbar(true, shelfName, R.id.editorder_list_toolbar);
        }
        findViews();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page "1" on every resume, so an order changed in the submit screen shows its new
        // state on return. Load-more requests the pages after it.
        loadOrders("1", true);
    }

    private void findViews() {
        refreshLayout = findViewById(R.id.sr_edit_order_list);
        recyclerView = findViewById(R.id.rc_edit_order_list);
        emptyView = findViewById(R.id.rl_editorder_empty);
    }

    private void setupViews() {
        // Pull-to-refresh is turned off: the footer drives paging, and a reload from page 1
        // happens only through onResume.
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // For example, after pages 1 and 2 have loaded, loadedPage is 2, so this requests
                // "3" without a progress dialog.
                loadOrders(loadedPage + 1 + "", false);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NoNotifyOrderAdapter(this);
        recyclerView.setAdapter(adapter);
        // Only the resend action is connected; its bundle is passed unchanged to the submit
        // screen.
        adapter.setResendClickListener(new ViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Bundle bundle) {
                openFragment("/bsindex/activity/editordersubmit", bundle);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void loadOrders(String page, boolean showProgress) {
        User user = getUser();
        if (user == null) return;
        // p is the page number as text, starting at "1". pageSize is fixed at "10" here.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("beginTime", beginTime)
                .addFormDataPart("endTime", endTime)
                .addFormDataPart("p", page)
                .addFormDataPart("pageSize", "10")
                .addFormDataPart("shelfId", shelfId + "").build();
        Observable observable = ApiFactory.getInstance().createApi(MobileApi.class, Defaults.STRING_TYPE).complete(body);
        ApiFactory.getInstance().setObservable(this, observable, showProgress, true, new RxCallback<String>() {
            @Override
            public void onError(Throwable e) {
                // Marks the footer's load as failed.
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onComplete() {
                // Ends the footer's loading state after a finished request, including the page-1
                // load started by onResume.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onNext(String s) {
                JsonObject object = JsonUtils.parseJson(s);
                int code = JsonUtils.getInt(object, "code");
                // A non-zero code leaves both the list and loadedPage unchanged.
                if (code == 0) {
                    JsonObject data = JsonUtils.parseJsonChild(s, "data");
                    Gson gson = new Gson();
                    // The data object is parsed into SearchOrderModel, whose list holds the
                    // OrderList items of the requested page.
                    SearchOrderModel<OrderList> model = gson.fromJson(data, new TypeToken<SearchOrderModel<OrderList>>() {
                    }.getType());
                    // Page "1" clears the list, so each reload replaces the previous result; a
                    // later page is appended.
                    if ("1".equals(page)) {
                        orders.clear();
                    }
                    // page is either "1" or loadedPage + 1 turned into text, so it is always a
                    // number string here.
                    loadedPage = Integer.parseInt(page);
                    // Items are appended in reply order, so two full pages give 20 orders.
                    if (model.getList().size() > 0) {
                        for (int i = 0; i < model.getList().size(); i++) {
                            orders.add(model.getList().get(i));
                        }
                    }
                    // The empty view appears only when nothing has loaded at all; otherwise the
                    // adapter receives the whole accumulated list, not just the new page.
                    if (orders.size() == 0) {
                        showLayout(emptyView);
                    } else {
                        hideLayout(emptyView);
                        adapter.setOrders(orders);
                        adapter.refresh();
                    }
                }
            }
        });
    }

}
