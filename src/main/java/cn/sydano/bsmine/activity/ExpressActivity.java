/*
 * Edits which express companies the user works with. On open it fetches the full company list and
 * caches it in the "User" prefs under "expCompanyList". It then fetches the user's own companies,
 * caches them under "userExpCompanyList" and marks the matching entries selected in the adapter.
 * The Save button and the back key both call isUnchanged to compare the adapter's selection with
 * the cached user list. A changed selection is turned into comma-separated ids by buildSelectedIds
 * and posted by saveSelection, which caches the adapter list and finishes on success.
 */
package cn.sydano.bsmine.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.ExpressInfo;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.NetworkUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.CommomDialog;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.adapter.ExpressAdapter;
import cn.sydano.bsmine.api.ShelfApi;
import cn.sydano.bsmine.model.ExpressCompanyList;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import rx.Observable;

@Route(path = "/bsmine/activity/express")
public class ExpressActivity extends BaseActivity {

    /**
     * Created in initListView. It holds the list that the loads fill and that the save and
     * comparison read.
     */
    private ExpressAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_express;
    }

    @Override
    protected void initViews() {
        setStatusBar(true, false, false);
        initToolbar();
        // Builds the adapter before the loads start, so the user-company response has an adapter
        // to fill.
        initListView();
        loadCompanies();
    }

    private void initToolbar() {
        setupToolbarWithRightButton(true, R.string.setting_express, R.string.save, R.id.express_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchanged selection shows "合作快递并没有修改" ("partner couriers were not changed")
                // and sends nothing.
                if (!isUnchanged()) {
                    saveSelection(buildSelectedIds());
                } else {
                    ToastUtils.showMessage("合作快递并没有修改");
                }
            }
        });
    }

    /**
     * 构建已选中的合作快递的速id组合
     *
     * @return 速id组合
     */
    private String buildSelectedIds() {
        ArrayList<ExpressInfo> expresses = adapter.getExpresses();
        ArrayList<ExpressInfo> userExpCompanyList = getUserExpressCompanies();
        StringBuffer buffer = new StringBuffer();
        // If the adapter list or the cached user list is null, or the adapter list is empty, the
        // result is "".
        if (expresses != null && userExpCompanyList != null && expresses.size() > 0) {
            for (int i = 0; i < expresses.size(); i++) {
                if (expresses.get(i).isSelect()) {
                    // The first selected id goes in without a comma. For example, selected ids 3,
                    // 7 and 9 give "3,7,9", and no selection gives "".
                    if (StringUtils.isBlank(buffer.toString())) {
                        buffer.append("" + expresses.get(i).getExpId());
                    } else {
                        buffer.append("," + expresses.get(i).getExpId());
                    }
                }
            }
        }
        return buffer.toString();
    }

    private void loadCompanies() {
        User user = getUser();
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .build();

        ShelfApi api = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE);
        Observable<String> observable = api.listExpressCompanies(requestBody);
        ApiFactory.getInstance().setObservable(this, observable, false, true, new RxCallback<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String jsonString) {
                JsonElement jsonElement = JsonUtils.parseJson(jsonString);
                int code = JsonUtils.getInt(JsonUtils.parseJson(jsonString), "code");
                if (code == 0) {
                    Gson gson = new Gson();
                    ExpressCompanyList<ExpressInfo> expressCompanyList = gson.fromJson(jsonElement, new TypeToken<ExpressCompanyList<ExpressInfo>>() {
                    }.getType());
                    // The full list is cached before the user list is requested, and the user-list
                    // response reads it back from the cache.
                    SpUtils.putListPref("User", ExpressActivity.this, "expCompanyList", ExpressInfo.class, expressCompanyList.getExpInfo());
                    // With no companies at all the user list is never requested, so nothing is
                    // marked selected.
                    if (expressCompanyList.getExpInfo().size() > 0) {
                        loadUserCompanies();
                    }
                } else {
                    ToastUtils.showMessage("数据同步失败");
                }
            }
        });
    }

    public void loadUserCompanies() {
        User user = getUser();
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .build();

        ShelfApi api = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE);
        Observable<String> observable = api.listUserExpressCompanies(requestBody);
        ApiFactory.getInstance().setObservable(this, observable, true, false, new RxCallback<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String jsonStr) {
                JsonElement jsonElement = JsonUtils.parseJson(jsonStr);
                // Only the code is read from this second parse. The Gson decode below uses
                // jsonElement.
                int code = JsonUtils.getInt(JsonUtils.parseJson(jsonStr), "code");
                if (code == 0) {
                    Gson gson = new Gson();
                    ExpressCompanyList<ExpressInfo> userExpCompanyList = gson.fromJson(jsonElement, new TypeToken<ExpressCompanyList<ExpressInfo>>() {
                    }.getType());
                    // The server's user list is cached here. Later, isUnchanged and
                    // buildSelectedIds read the cached copy.
                    SpUtils.putListPref("User", ExpressActivity.this, "userExpCompanyList", ExpressInfo.class, userExpCompanyList.getExpInfo());
                    ArrayList<ExpressInfo> expresses = getExpressCompanies();
                    if (expresses.size() > 0) {
                        for (int i = 0; i < expresses.size(); i++) {
                            // Each company whose expId matches one of the user's companies gets
                            // marked selected. For example, all {3,5,7} with user {3,7} marks 3
                            // and 7.
                            for (int j = 0; j < userExpCompanyList.getExpInfo().size(); j++) {
                                if (expresses.get(i).getExpId() == userExpCompanyList.getExpInfo().get(j).getExpId()) {
                                    expresses.get(i).setSelect(true);
                                }
                            }
                        }

                        // The marked list replaces the cached "expCompanyList" and is shown only
                        // while the adapter exists.
                        if (adapter != null) {
                            SpUtils.putListPref("User", ExpressActivity.this, "expCompanyList", ExpressInfo.class, expresses);

                            adapter.setExpresses(expresses);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    private void saveSelection(String dispathchIds) {
        User user = getUser();
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("dispathchIds", dispathchIds)
                .build();

        ShelfApi api = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE);
        Observable<String> observable = api.saveUserExpressCompanies(requestBody);
        ApiFactory.getInstance().setObservable(this, observable, false, true, new RxCallback<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String jsonStr) {
                JsonObject jsonElement = JsonUtils.parseJson(jsonStr);
                int code = JsonUtils.getInt(jsonElement, "code");
                // On success the adapter list, with its selection flags, becomes the cached
                // "expCompanyList" before the screen closes. On failure the screen stays open with
                // a toast.
                if (code == 0) {
                    SpUtils.putListPref("User", ExpressActivity.this, "expCompanyList", ExpressInfo.class, adapter.getExpresses());
                    ToastUtils.showMessage("保存成功");
                    finish();
                } else {
                    ToastUtils.showMessage("保存失败");
                }
            }
        });
    }

    private void initListView() {
        ListView listView = findViewById(R.id.simpleListView);
        adapter = new ExpressAdapter(getApplicationContext());
        listView.setAdapter(adapter);

        RelativeLayout relativeLayout = findViewById(R.id.rl_exp_empty);
        // The empty-state layout shows whenever the adapter has no rows, for example before the
        // first load returns.
        listView.setEmptyView(relativeLayout);
    }

    /**
     * Returns true when offline, or while the lists have not been shown (the cached user list may
     * be an earlier visit's), so back exits without a prompt and the save button reports no
     * change. matchedCount is the number of selected entries whose expId is in the previous list,
     * and selectedCount is the number of selected entries. With previous {3,7}: selecting {3,7}
     * gives 2 and 2, unchanged. Selecting {3} gives 1 and 1, changed. Selecting {3,7,9} gives 2
     * and 3, changed.
     */
    private boolean isUnchanged() {
        if (!NetworkUtils.isNetworkAvailable(this)) return true;
        ArrayList<ExpressInfo> latests = adapter.getExpresses();
        ArrayList<ExpressInfo> previous = getUserExpressCompanies();
        int matchedCount = 0;
        int selectedCount = 0;
        if (latests != null && previous != null) {
            for (int i = 0; i < latests.size(); i++) {
                for (int j = 0; j < previous.size(); j++) {
                    if (latests.get(i).isSelect() && latests.get(i).getExpId() == previous.get(j).getExpId()) {
                        matchedCount++;
                    }
                }
                if (latests.get(i).isSelect()) {
                    selectedCount++;
                }
            }
        }
        // && binds tighter than ||, so a null list on either side counts as unchanged whatever the
        // counts are.
        return previous == null || latests == null || matchedCount == previous.size() && selectedCount == previous.size();
    }

    @Override
    public void onBackPressed() {
        // An unchanged selection leaves at once. Otherwise a dialog asks whether to save the
        // changes.
        if (isUnchanged()) {
            super.onBackPressed();
        } else {
            new CommomDialog(this, R.style.dialog, "合作快递有修改，是否保存？", new CommomDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    // "是" (yes) saves, and the screen closes only if the save succeeds. "否" (no)
                    // closes without saving. The dialog is dismissed either way.
                    if (confirm) {
                        saveSelection(buildSelectedIds());
                    } else {
                        finish();
                    }
                    dialog.dismiss();
                }
            }).setTitle("提示").setNegativeButton("否").setPositiveButton("是").show();
        }
    }
}
