/*
 * Shows the profile settings list and keeps it in step with the server and a local cache.
 * initViews builds the six-row list, requests the user info from the server and binds row clicks.
 * A successful response is parsed into UserInfo, cached under the "User" preferences key
 * userInfo2, and handed to the adapter. Row clicks start editor activities with request codes 22
 * to 25. onActivityResult writes the returned value into the cached UserInfo, refreshes the
 * matching row and saves the object back under the same key.
 */
package cn.sydano.bsmine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.model.UserInfo;
import cn.sydano.bsbase.scan.ToolbarConfig;
import cn.sydano.bsbase.utils.AppUtils;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.LogUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.adapter.MineAdapter;
import cn.sydano.bsmine.api.ShelfApi;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.MultipartBody;

import rx.Observable;

@Route(path = "/bsmine/activity/personal")
public class PersonalActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private MineAdapter mineAdapter;

    /**
     * Positions follow the row order in initAdapterData. Rows 0 and 1 only show a toast. Row 2
     * starts EmailActivity with code 23 when AppUtils.checkLiteralMismatch returns true and
     * otherwise shows a toast. Row 3 starts TimeActivity with 25, and rows 4 and 5 start
     * EmailActivity with 24 and 22. The adapter's bundle is passed to the started activity.
     */
    ViewItemClickListener adapterClickListener = new ViewItemClickListener() {
        @Override
        public void onItemClick(View v, int position, Bundle bundle) {
            switch (position) {
                case 0:
                    ToastUtils.showMessage("暂未开放，敬请期待");
                    break;
                case 1:
                    ToastUtils.showMessage("暂未开放，敬请期待");
                    break;
                case 2:
                    boolean isMatch = AppUtils.checkLiteralMismatch();
                    if (isMatch) {
                        EmailActivity.start(PersonalActivity.this, bundle, 23);
                    } else {
                        ToastUtils.showMessage("取件地址不可修改");
                    }
                    break;
                case 3:
                    TimeActivity.start(PersonalActivity.this, bundle, 25);
                    break;
                case 4:
                    EmailActivity.start(PersonalActivity.this, bundle, 24);
                    break;
                case 5:
                    EmailActivity.start(PersonalActivity.this, bundle, 22);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal;
    }

    @Override
    protected void initViews() {
        // Order matters here. The RecyclerView must be found before the adapter is attached to it,
        // and the adapter must exist before the loadUserInfo callback and bindAdapterListener use
        // it.
        setStatusBar(true, false, false);
        initToolbar();
        initRecyclerView();
        initAdapterData();
        loadUserInfo();
        bindAdapterListener();
    }

    private void initToolbar() {
        ToolbarConfig config = new ToolbarConfig();
        config.backIcon = R.string.iconfont_back;
        config.titleResId = R.string.Personal;
        config.showBack = true;
        setupToolbar(R.id.personal_toolbar, config);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.rc_personal);
    }

    private void initAdapterData() {
        // Both lists must keep the same length and order, six entries each. Index i is row i, and
        // it is also the position switched on in adapterClickListener.
        final ArrayList<Integer> iconIds = new ArrayList<>(Arrays.asList(R.string.iconfont_my, R.string.iconfont_location, R.string.iconfont_map, R.string.iconfont_time, R.string.iconfont_tel, R.string.iconfont_email));
        final ArrayList<Integer> titleIds = new ArrayList<>(Arrays.asList(R.string.UserImage, R.string.location, R.string.ShortAddress, R.string.OpeningHours, R.string.number, R.string.email_address));

        mineAdapter = new MineAdapter(this, MineAdapter.AppRecyclerType.PERSONAL);
        mineAdapter.setData(iconIds, titleIds);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mineAdapter);
    }

    private void bindAdapterListener() {

        mineAdapter.setItemClickListener(adapterClickListener);
    }

    /**
     * Posts the id and web fields from getUser as a multipart form.
     */
    private void loadUserInfo() {
        User user = getUser();

        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .build();
        Observable observable = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE).queryUserInfo(body);
        ApiFactory.getInstance().setObservable(this, observable, true, true, new RxCallback<String>() {
            @Override
            public void onNext(String s) {
                JsonObject json = JsonUtils.parseJson(s);
                int code = JsonUtils.getInt(json, "code");
                String message = JsonUtils.getString(json, "msg");

                // On code 0 the data object is mapped onto UserInfo by Gson field names, cached
                // first and then shown. Any other code shows msg in a toast.
                if (code == 0) {
                    JsonObject jsonData = JsonUtils.parseJsonChild(s, "data");

                    Gson gson = new Gson();

                    UserInfo userInfo = gson.fromJson(jsonData, UserInfo.class);

                    // Uses the same file and key that onActivityResult later overwrites, so both
                    // paths maintain one cached copy.
                    SpUtils.putObjectPref("User", PersonalActivity.this, "userInfo2", UserInfo.class, userInfo);

                    mineAdapter.setUserInfo(userInfo);
                    mineAdapter.refresh();
                } else {
                    ToastUtils.showMessage(message);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Only RESULT_OK results are handled. Request codes map to rows as follows: 22 email (row 5),
     * 23 short address (row 2), 24 takeExpressPhone (row 4), and 25 start and end times (row 3).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave both the list and the cache untouched.
        if (resultCode == RESULT_OK) {
            // Edits start from the cached copy rather than a fresh server response, so each edit
            // builds on earlier edits saved from this screen.
            UserInfo userInfo = getUserInfo();

            if (requestCode == 22) {
                // Only the email branch is guarded. If reading the extras throws, the message is
                // logged and the unchanged object is still saved below.
                try {
                    String mail = data.getExtras().getString("mail");

                    userInfo.setEmail(mail);

                    mineAdapter.setUserInfo(userInfo);

                    // The second argument is the row position, which matches where the email row
                    // sits in the list.
                    mineAdapter.refreshItem(0, 5);
                } catch (Exception e) {
                    LogUtils.debug(e.getMessage());
                }
            } else if (requestCode == 23) {
                String shortAddr = data.getExtras().getString("shortAddr");

                userInfo.setShortAddress(shortAddr);

                mineAdapter.setUserInfo(userInfo);
                mineAdapter.refreshItem(0, 2);
            } else if (requestCode == 24) {
                String takeExpressPhone = data.getExtras().getString("takeExpressPhone");

                userInfo.setTakeExpressPhone(takeExpressPhone);

                mineAdapter.setUserInfo(userInfo);
                mineAdapter.refreshItem(0, 4);
            } else if (requestCode == 25) {
                String endTime = data.getExtras().getString("endTime");
                String startTime = data.getExtras().getString("startTime");

                userInfo.setEndTime(data.getExtras().getString("endTime"));
                userInfo.setStartTime(data.getExtras().getString("startTime"));

                mineAdapter.setUserInfo(userInfo);
                mineAdapter.refreshItem(0, 3);
            }
            // This runs for every OK result, including request codes not handled above, so the
            // cache is rewritten even when no field changed.
            SpUtils.putObjectPref("User", this, "userInfo2", UserInfo.class, userInfo);
        }
    }
}
