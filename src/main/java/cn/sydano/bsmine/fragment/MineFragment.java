/*
 * Builds the profile page: a header with shop name, phone, hours and head image, and a four-row
 * menu whose rows open routed pages. initViews wires the views and then requests the user's info;
 * loadData requests it again. A successful reply is parsed into UserInfo, stored in preferences
 * and followed by a header redraw. The header is always drawn from activity.getUserInfo(), both
 * before and after the request.
 */
package cn.sydano.bsmine.fragment;

import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.core.NavFragment;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.model.UserInfo;
import cn.sydano.bsbase.utils.AppUtils;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.adapter.MineAdapter;
import cn.sydano.bsmine.api.ShelfApi;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MultipartBody;

import rx.Observable;

@Route(path = "/bsmine/fragment/mine")
public class MineFragment extends NavFragment {
    private View rootView;
    private BaseActivity activity;
    private ImageView headImgView;
    private TextView shopNameView;
    private IconTextView shopTimeView;
    private IconTextView shopTelView;
    private RecyclerView recyclerView;
    private MineAdapter adapter;

    @Override
    public void initListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup container) {
        // No data binding is used. Views are looked up by id in findViews instead.
        return null;
    }

    @Override
    public void initViews() {
        // The order matters: findViews fills the view fields, setupRecycler needs recyclerView and
        // builds adapter, and setListeners needs that adapter.
        rootView = getView();
        // The fragment must be hosted by a BaseActivity; any other host throws ClassCastException
        // here.
        activity = (BaseActivity) getActivity();
        findViews();
        setupRecycler();
        setListeners();
        loadUserInfo();
    }

    private void findViews() {
        // If getView is still null, every view field stays null, and setupRecycler then fails on
        // recyclerView, so initViews must run after the view is created.
        if (rootView == null) {
            rootView = getView();
        }
        if (rootView != null) {
            shopTelView = rootView.findViewById(R.id.ictv_shop_tel);
            shopTimeView = rootView.findViewById(R.id.ictv_shop_time);
            shopNameView = rootView.findViewById(R.id.tv_shop_name);
            recyclerView = rootView.findViewById(R.id.rc_mine);
            headImgView = rootView.findViewById(R.id.iv_user_headImg);
        }
    }

    private void setupRecycler() {
        refreshShopInfo();
        // iconIds and titleIds are parallel: row i uses icon i and title i. The four rows match
        // cases 0 to 3 in setListeners, so adding a row needs both a new list entry and a new
        // case.
        ArrayList<Integer> iconIds = new ArrayList<>(Arrays.asList(
                R.string.iconfont_balance, R.string.iconfont_balance, R.string.iconfont_setting,
                R.string.iconfont_setting));
        ArrayList<Integer> titleIds = new ArrayList<>(Arrays.asList(
                R.string.mine_account_balance, R.string.mine_sms_model, R.string.white_name, R.string.setting));
        adapter = new MineAdapter(activity, MineAdapter.AppRecyclerType.MINE);
        adapter.setData(iconIds, titleIds);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    private void refreshShopInfo() {
        UserInfo uInfo = activity.getUserInfo();
        // The early return covers a screen shown before any user info exists; the header is filled
        // in later when loadUserInfo succeeds.
        if (uInfo == null || uInfo == null || shopTelView == null) {
            return;
        }
        shopTelView.setTextRight(StringUtils.dashIfBlank(uInfo.getTakeExpressPhone()));
        // The two times are joined around " - ", so start 09:00 and end 18:00 show as "09:00 -
        // 18:00".
        shopTimeView.setTextRight(StringUtils.dashIfBlank(uInfo.getStartTime() + " - " + uInfo.getEndTime()));
        shopNameView.setText(uInfo.getUserName());

        RequestOptions options = RequestOptions.circleCropTransform()
                .placeholder(activity.getResources().getDrawable(R.drawable.user_headimg));
        // Only one branch runs. If none of the three checks holds, the head image keeps whatever
        // the layout gave it.
        if (AppUtils.checkLiteralMismatch()) {
            Glide.with(activity).load(uInfo.getPhoneLogo()).apply(options).into(headImgView);
        } else if (AppUtils.checkLiteralMatch()) {
            headImgView.setBackgroundResource(R.mipmap.ic_launcher_fz);
        } else if (AppUtils.checkOtherLiteralMismatch()) {
            headImgView.setBackgroundResource(R.mipmap.ic_launcher);
        }
    }


    private void setListeners() {
        adapter.setItemClickListener(new ViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Bundle data) {
                // position is the adapter row, so it follows the order of titleIds built in
                // setupRecycler.
                switch (position) {
                    case 0:
                        openPage("/bsmine/activity/bspay");
                        break;
                    case 1:
                        openPage("/bsmine/activity/sms");
                        break;
                    case 2:
                        openPage("/bsmine/activity/whitename");
                        break;
                    case 3:
                        openPage("/bsmine/activity/setting");
                        break;
                    default:
                        break;
                }
            }
        });

        headImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage("/bsmine/activity/personal");
            }
        });
    }

    private void loadUserInfo() {
        User user = activity.getUser();
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .build();
        Observable<String> observable = ApiFactory.getInstance()
                .createApi(ShelfApi.class, Defaults.STRING_TYPE)
                .getUserInfo(body);
        // Failures are ignored: onError is empty and a nonzero code does nothing, so the header
        // keeps its earlier values.
        ApiFactory.getInstance()
                .setObservable(activity, observable, false, true, new RxCallback<String>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable error) {

                    }

                    @Override
                    public void onNext(String response) {
                        JsonObject json = JsonUtils.parseJson(response);
                        int code = JsonUtils.getInt(json, "code");
                        String msg = JsonUtils.getString(json, "msg");
                        if (code == 0) {
                            JsonObject data = JsonUtils.parseJsonChild(response, "data");
                            // Gson maps the data object's fields onto UserInfo by name; fields it
                            // lacks stay at their defaults.
                            UserInfo userInfo = new Gson().fromJson(data, UserInfo.class);
                            // The object is saved under the "User" preference file with the key
                            // "userInfo2", and refreshShopInfo then redraws from
                            // activity.getUserInfo().
                            SpUtils.putObjectPref("User", activity, "userInfo2", UserInfo.class, userInfo);
                            refreshShopInfo();
                        }
                    }
                });
    }

    @Override
    public void loadData() {
        // Each call sends a new request, independent of the one started in initViews.
        loadUserInfo();
    }
}
