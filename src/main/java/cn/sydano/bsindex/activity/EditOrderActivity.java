/*
 * Shows the shelves that hold orders within a chosen day range as a four-column grid, and opens a
 * shelf's order list when its cell is tapped. The toolbar's right-hand text holds the range label.
 * On every resume, and after each pick from the day spinner, that label is turned into a day
 * offset by getDayOffset and passed to loadOrders. loadOrders posts the range from the offset date
 * to today, rebuilds the shared shelves list from the reply, and hands it with the two dates to
 * ShelfAdapter.
 */
package cn.sydano.bsindex.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.DateFormatUtils;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.adapter.ShelfAdapter;
import cn.sydano.bsindex.api.MobileApi;
import cn.sydano.bsindex.model.Detail;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.MultipartBody;

import rx.Observable;

@Route(path = "/bsindex/activity/editorder")
public class EditOrderActivity extends BaseIndexActivity {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView orderRecycler;
    private RelativeLayout emptyView;
    private IconTextView dateText;
    private ShelfAdapter adapter;
    /**
     * Reused across loads: a successful reply clears and refills it, so it holds only the latest
     * result.
     */
    ArrayList<Detail> shelves = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_order;
    }

    @Override
    protected void initViews() {
        setStatusBar(true, false, false);
        findViews();
        setupRecycler();
        setupListeners();
    }

    private void findViews() {
        // The right-hand button returned here also serves as the date display; refreshData and the
        // spinner callback both read their offset back from its text.
        dateText = setupToolbarWithRightButton(true, R.string.edit_order, R.string.today, R.id.edit_order_toolbar);
        orderRecycler = findViewById(R.id.rc_edit_order);
        refreshLayout = findViewById(R.id.sr_edit_order);
        emptyView = findViewById(R.id.rl_editorder_empty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume fetches the grid again whenever the screen returns to the
        // foreground, for example after the order list is closed.
        refreshData();
    }

    private void refreshData() {
        // The null check covers a call made before findViews has run; in that case an empty label
        // is still passed to getDayOffset.
        String time = dateText != null ? dateText.getText().toString().trim() : "";
        int offset = getDayOffset(time);
        loadOrders(offset, true);
    }

    private void setupRecycler() {
        // Four shelf cells per row.
        orderRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ShelfAdapter(this);
        orderRecycler.setAdapter(adapter);
    }

    private void setupListeners() {
        // The bundle the adapter supplies for a tapped cell is forwarded unchanged as the extras
        // of the order list screen.
        adapter.setListener(new ViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Bundle bundle) {
                openFragment("/bsindex/activity/editorderlist", bundle);  // 打开 EditOrderListActivity
            }
        });

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner offers the day_num entries; after a pick, the callback reads the
                // label again, so the offset follows whatever text the spinner leaves on dateText.
                String[] arrays = getResources().getStringArray(R.array.day_num);
                ArrayList<String> list = new ArrayList<>(Arrays.asList(arrays));
                showSpinner(list, dateText, dateText, 70, new ViewItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, Bundle bundle) {
                        int offset = getDayOffset(dateText.getText().toString());
                        loadOrders(offset, true);
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void loadOrders(int offset, boolean showProgress) {
        User user = getUser();
        if (user == null) return;
        // beginTime is the date offset days from today and endTime is today; both are final so the
        // callback can pass them to the adapter with the shelves.
        final String beginTime = DateFormatUtils.getDateAfterDays(offset);
        final String endTime = DateFormatUtils.getToday();
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("beginTime", beginTime)
                .addFormDataPart("endTime", endTime).build();
        Observable observable = ApiFactory.getInstance().createApi(MobileApi.class, Defaults.STRING_TYPE).shelfList(body);
        ApiFactory.getInstance().setObservable(this, observable, showProgress, true, new RxCallback<String>() {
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
                // A non-zero code leaves both the grid and the shelves list as they were.
                if (code == 0) {
                    JsonObject data = JsonUtils.parseJsonChild(s, "data");
                    JsonArray array = JsonUtils.getJsonArray(data, "list");
                    shelves.clear();
                    if (array.size() > 0) {
                        for (int i = 0; i < array.size(); i++) {
                            // Each list entry becomes a Detail that holds shelfCount as rank,
                            // shelfName as label and id as number.
                            Detail detail = new Detail();
                            int count = JsonUtils.getInt(array.get(i).getAsJsonObject(), "shelfCount");
                            // Shelves with a shelfCount of zero or less are skipped, so a reply
                            // with counts 3, 0 and 5 yields two cells.
                            if (count > 0) {
                                detail.setRank(count);
                                detail.setLabel(JsonUtils.getString(array.get(i).getAsJsonObject(), "shelfName"));
                                detail.setNumber(JsonUtils.getInt(array.get(i).getAsJsonObject(), "id"));
                                shelves.add(detail);
                            }
                        }
                    }
                    // When no shelf is kept, only the empty view is shown and the adapter is not
                    // given new data.
                    if (shelves.size() == 0) {
                        showLayout(emptyView);
                    } else {
                        hideLayout(emptyView);
                        adapter.setData(shelves, beginTime, endTime);
                        adapter.refresh();
                    }
                }
            }
        });
    }
}
