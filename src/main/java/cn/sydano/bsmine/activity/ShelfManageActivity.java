/*
 * Shelf management screen that lists the user's shelves from the server and has an entry for
 * adding a shelf. loadShelves runs from initViews and again on every onResume, so coming back to
 * this screen reloads the list. The request is a multipart form holding the user's id and web
 * fields. The JSON reply is checked for code 0, and its data.list array is turned into ShelfModel
 * rows for the adapter.
 */
package cn.sydano.bsmine.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.adapter.ShelfManageAdapter;
import cn.sydano.bsmine.api.ShelfApi;
import cn.sydano.bsmine.model.ShelfModel;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import rx.Observable;

@Route(path = "/bsmine/activity/manage")
public class ShelfManageActivity extends BaseActivity {
    private ShelfManageAdapter adapter;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_manage;
    }

    @Override
    protected void initViews() {
        setStatusBar(true,false,false);
        setupToolbar(true,R.string.setting_manage,R.id.manage_toolbar);

        bindViews();
        loadShelves();
    }

    private void bindViews(){
        RecyclerView recyclerView=findViewById(R.id.rc_shelf_manager);
        SmartRefreshLayout refreshLayout=findViewById(R.id.sr_manage);
        LinearLayout addShelfView=findViewById(R.id.ll_shelf_add);

        adapter=new ShelfManageAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Both pull-to-refresh and load-more are off, so the list only reloads through
        // loadShelves.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        addShelfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // For the add case, the extras carry id "0" and a fixed title.
                bundle.putString("id", "0");
                bundle.putString("title","添加货架");
                AddShelfActivity.start(ShelfManageActivity.this, bundle);
            }
        });
    }

    private void loadShelves() {
        User user = getUser();
        // Both form fields come from the current user. If getUser returned null, the first get
        // call here would throw.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .build();
        Observable observable = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE)
                .getShelfList(requestBody);
        // Results arrive as strings, matching the RxCallback<String> type, and are parsed in
        // onNext.
        ApiFactory.getInstance().setObservable(this, observable, false, true, new RxCallback<String>() {
            @Override
            public void onNext(String result) {
                JsonObject jsonObject = JsonUtils.parseJson(result);
                int code = JsonUtils.getInt(jsonObject, "code");
                String msg = JsonUtils.getString(jsonObject, "msg");
                // Only code 0 touches the adapter. Any other code shows the server's msg as a
                // toast and leaves the current rows as they are.
                if (code == 0) {
                    jsonObject = JsonUtils.getJsonObject(jsonObject, "data");
                    JsonArray jsonArray = jsonObject.getAsJsonArray("list");
                    ArrayList<ShelfModel> shelves = new ArrayList<>();
                    // When "list" is missing or empty, the adapter gets the empty list, so no rows
                    // from the previous load stay on screen.
                    if (!(jsonArray == null || jsonArray.size() <= 0)) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            // Each array element becomes one ShelfModel, in array order, so the
                            // rows appear in the same order as the reply.
                            Gson gson = new Gson();
                            ShelfModel shelfModel = gson.fromJson(jsonArray.get(i), ShelfModel.class);
                            shelves.add(shelfModel);
                        }
                    }
                    adapter.setShelves(shelves);
                    adapter.refresh();
                } else {
                    ToastUtils.showMessage(msg);
                }
            }

            // Failures are not shown to the user; the list keeps what it displayed before.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the front, so shelves added in AddShelfActivity
        // appear on return.
        loadShelves();
    }


}
