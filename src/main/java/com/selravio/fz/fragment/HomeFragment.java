/*
 * Runs the home tab: a header with today's date and a scrolling bulletin line, counters loaded
 * from the home page endpoint, and a three-column grid of seven scan and order entries. Counters
 * are requested on every onResume and on each pull-to-refresh, and the reply fills the text views
 * and caches the SMS balance. Taps on header views go through one id-based listener; grid taps go
 * through a position-based one, which checks camera and storage permissions before opening most
 * scan pages. After a login by a user other than the last one, a phone-number sync is started on
 * its own thread.
 */
package com.selravio.fz.fragment;

import android.Manifest;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sydano.bsbase.callback.ViewItemClickListener;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.core.NavFragment;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.api.BaseRetrofitService;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.PermissionUtils;
import cn.sydano.bsbase.utils.PhoneDbUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.weight.VerticalTextview;
import cn.sydano.bsbase.weight.iconfont.IconTextView;
import cn.sydano.bsindex.activity.FZOcrWarehousingActivity;
import cn.sydano.bsindex.activity.FZOcrWarehousingJSActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selravio.fz.R;
import com.selravio.fz.adapter.HomeNavAdapter;
import com.selravio.fz.model.HomeNavItem;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MultipartBody;

import rx.Observable;

@Route(path = "/bsapp/fragment/home")
public class HomeFragment extends NavFragment {
    /**
     * Set from getView() in initViews; every lookup in findViews goes through it, so it must be
     * assigned first.
     */
    private View rootView;
    private RecyclerView navRecyclerView;
    private VerticalTextview noticeView;
    private TextView todayDataText;
    private IconTextView searchIcon, scanIcon;
    /**
     * Host activity, cast once; it supplies the user, status bar and toolbar, and is the context
     * for preferences and network calls.
     */
    private BaseActivity activity;
    private TextView smsBalanceText;
    private LinearLayout noNoticeLayout, noSignLayout, warehousingLayout;
    private HomeNavAdapter navAdapter;
    private TextView noNoticeText, noInstoreText, todayInstoreText;
    private SmartRefreshLayout refreshLayout;
    private String todayDate;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initViews() {
        rootView = getView();
        activity = (BaseActivity) getActivity();
        initToolbar();
        findViews();
        // initContent must run after findViews because it fills the views, and before
        // setClickListeners because it creates navAdapter, which setClickListeners uses.
        initContent();
        setClickListeners();
    }

    private void initToolbar() {
        // Uses the same status bar flags that MainTabActivity applies when tab 0 is selected.
        activity.setStatusBar(false, true, false);
        activity.setupToolbar(R.id.home_toolbar);
    }

    /**
     * refreshLayout is null when called from onResume and is the pulled layout when called from
     * the refresh listener, so only a pull gets its indicator finished.
     */
    private void loadHomeData(final RefreshLayout refreshLayout) {
        User user = activity.getUser();
        // With a null user no request is sent and the views keep their current text.
        if (null == user) {
            return;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_());
        MultipartBody requestBody = builder.build();
        Observable observable = ApiFactory.getInstance().createApi(BaseRetrofitService.class, Defaults.STRING_TYPE)
                .getHomePageData(requestBody);

        ApiFactory.getInstance().setObservable(activity, observable, false, true, new RxCallback<String>() {
            @Override
            public void onNext(String json) {
                JsonObject obj = JsonUtils.parseJson(json);
                int code = JsonUtils.getInt(obj, "code");
                // Only code 0 updates the views: today_instore goes to todayInstoreText,
                // all_instore to noInstoreText, notice to noNoticeText.
                if (code == 0) {
                    String todayInstore = JsonUtils.getNestedString(obj, "data", "today_instore");
                    String allInstore = JsonUtils.getNestedString(obj, "data", "all_instore");
                    String smsBalance = JsonUtils.getNestedString(obj, "data", "smsBalance");
                    String notice = JsonUtils.getNestedString(obj, "data", "notice");
                    // The SMS balance is also written to the User preferences before being shown
                    // with its label.
                    SpUtils.putPref("User", activity, "smsBalance", smsBalance);
                    smsBalanceText.setText("短信余额：" + StringUtils.dashIfBlank(smsBalance));
                    noNoticeText.setText(notice);
                    todayInstoreText.setText(todayInstore);
                    noInstoreText.setText(allInstore);
                }
            }

            @Override
            public void onError(Throwable e) {
                // finishRefresh(false) ends a pull as failed; onComplete ends it with the default
                // result.
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(false);
                }
            }

            @Override
            public void onComplete() {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    private void findViews() {
        navRecyclerView = rootView.findViewById(R.id.rc_home_nav);
        noticeView = rootView.findViewById(R.id.vtv_notice);
        todayDataText = rootView.findViewById(R.id.tv_home_today_data);
        searchIcon = rootView.findViewById(R.id.ictv_home_search);
        scanIcon = rootView.findViewById(R.id.ictv_home_scan);
        smsBalanceText = rootView.findViewById(R.id.tv_home_sms_balance);
        noNoticeText = rootView.findViewById(R.id.tv_no_notice);
        noInstoreText = rootView.findViewById(R.id.tv_no_instore);
        todayInstoreText = rootView.findViewById(R.id.tv_today_instore);
        refreshLayout = rootView.findViewById(R.id.sr_home);
        noNoticeLayout = rootView.findViewById(R.id.ll_home_no_notice);
        noSignLayout = rootView.findViewById(R.id.group_home_no_sign);
        warehousingLayout = rootView.findViewById(R.id.ll_home_warehousing);
    }

    private void initContent() {
        // FORMAT_SHOW_YEAR makes the date text include the year; it is worked out once, when the
        // view is set up.
        todayDate = DateUtils.formatDateTime(activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_YEAR);
        todayDataText.setText("今日数据：" + todayDate);

        // The bulletin line shows a fixed list of two strings, passed with a still time of 5000
        // before auto-scrolling starts.
        ArrayList<String> bulletins = new ArrayList<>();
        bulletins.add("测试公告1");
        bulletins.add("测试公告2");
        noticeView.setTextList(bulletins);
        noticeView.setTextStillTime(5000);
        noticeView.startAutoScroll();

        // The order of these seven items is the contract for navItemClickListener: index 0 opens
        // OCR warehousing, 1 to 4 open the warehousing page with different from values, 5 opens
        // order editing and 6 opens the JS OCR page.
        final ArrayList<HomeNavItem> navItems = new ArrayList<>();
        navItems.add(new HomeNavItem(R.string.scan_in, R.drawable.home_nav_title_bg, R.string.iconfont_in_scan));
        navItems.add(new HomeNavItem(R.string.scan_sign, R.drawable.home_nav_title_bg, R.string.iconfont_sign_scan));
        navItems.add(new HomeNavItem(R.string.scan_refund, R.drawable.home_nav_title_bg, R.string.iconfont_return_scan));
        navItems.add(new HomeNavItem(R.string.scan_retention, R.drawable.home_nav_title_bg, R.string.iconfont_retention_scan));
        navItems.add(new HomeNavItem(R.string.scan_dispatch, R.drawable.home_nav_title_bg, R.string.iconfont_out_scan));
        navItems.add(new HomeNavItem(R.string.loose_order, R.drawable.home_nav_title_bg, R.string.iconfont_edit_order));
        navItems.add(new HomeNavItem(R.string.scan_in_js, R.drawable.home_nav_title_bg, R.string.iconfont_in_scan));

        // Three columns match the adapter, which sizes each tile as a third of the usable width.
        navRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        // With nested scrolling off, the grid moves with the outer refreshable content instead of
        // scrolling on its own.
        navRecyclerView.setNestedScrollingEnabled(false);
        navAdapter = new HomeNavAdapter(activity, navItems);
        navRecyclerView.setAdapter(navAdapter);
        // Only pull-to-refresh is used; load-more is off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadHomeData(refreshlayout);
            }
        });

        handleUserSwitch();
    }

    // After a login by a user other than the last one, runs the background job once, one second later
    private void handleUserSwitch() {
        // Runs only while the User login flag is true.
        if (SpUtils.getBooleanPref("User", activity, "login")) {
            String lastUserId = SpUtils.getStringPref("last_user", activity, "userId");
            // For the same user as last time it returns without clearing the login flag, so the
            // flag stays true.
            if (activity.getUser().get_sydano_userId_().equals(lastUserId)) {
                return;
            }
            final Timer timer = new Timer();
            // The task fires once after 1000 ms and starts a new thread for the sync, so the timer
            // thread is not held by it.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // A Looper is prepared for the sync thread, and Looper.loop then keeps
                            // that thread running to process its messages.
                            Looper.prepare();
                            PhoneDbUtils.syncPhoneNumbers(activity);
                            Looper.loop();
                        }
                    }.start();
                    // Cancelling inside the task ends the timer after its single run.
                    timer.cancel();
                }
            }, 1000);
            // Cleared as soon as the sync is scheduled, so later view setups skip it until the
            // flag is set true again.
            SpUtils.putPref("User", activity, "login", false);
        }
    }

    private void setClickListeners() {
        // Six views share clickListener, which tells them apart by view id; grid taps are routed
        // separately by position.
        searchIcon.setOnClickListener(clickListener);
        scanIcon.setOnClickListener(clickListener);
        warehousingLayout.setOnClickListener(clickListener);
        noNoticeLayout.setOnClickListener(clickListener);
        noSignLayout.setOnClickListener(clickListener);
        navAdapter.setItemClickListener(navItemClickListener);
        smsBalanceText.setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing null requests fresh counters on every resume without any refresh indicator to
        // finish.
        loadHomeData(null);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every bundle starts with from set to homefragment; search and scan overwrite it, the
            // nosign and warehousing entries keep it.
            Bundle bundle = new Bundle();
            bundle.putString("from", "homefragment");
            switch (v.getId()) {
                // Search and scan open the same nosign route and differ only in the from value.
                case R.id.ictv_home_search:
                    bundle.putString("from", "search_order");
                    openPage("/bsindex/activity/nosign", bundle);
                    break;
                case R.id.ictv_home_scan:
                    bundle.putString("from", "search_order_scan");
                    openPage("/bsindex/activity/nosign", bundle);
                    break;
                case R.id.tv_home_sms_balance:
                    // navigateTo receives only a path, so the bundle is not passed for the SMS
                    // balance and notice entries.
                    navigateTo("/bsmine/activity/bspay");
                    break;
                case R.id.ll_home_no_notice:
                    navigateTo("/bsnotice/activity/nonotify");
                    break;
                case R.id.group_home_no_sign:
                    openPage("/bsindex/activity/nosign", bundle);
                    break;
                case R.id.ll_home_warehousing:
                    openPage("/bsindex/activity/warehousingtj", bundle);
                    break;
            }
        }
    };

    ViewItemClickListener navItemClickListener = new ViewItemClickListener() {
        @Override
        public void onItemClick(View v, int position, Bundle bundle) {
            // Position 5 (loose order) opens order editing without any permission request.
            if (position == 5) {
                navigateTo("/bsindex/activity/editorder");
            } else {
                // Every other position opens a page only when requestPermissions returns true;
                // otherwise nothing opens on this tap.
                if (PermissionUtils.requestPermissions(getActivity(), 0,
                        "申请权限",
                        "此功能需要相机权限和存储权限",
                        new PermissionUtils.StringSupplier() {
                            @Override
                            public String getValue() {
                                return "拒绝这个权限后你将不能使用完整功能的软件";
                            }
                        },
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Position 6 (JS inbound scan) opens its own OCR activity directly, not
                    // through the router.
                    if (position == 6) {
                        Intent intent = new Intent(HomeFragment.this.activity, FZOcrWarehousingJSActivity.class);
                        startActivity(intent);
                    } else {
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(HomeFragment.this.activity, FZOcrWarehousingActivity.class);
                                startActivity(intent);
                                break;
                            case 1:
                                // The bundle is the one the adapter created for this tap, so the
                                // from value tells the shared warehousing page which scan mode to
                                // run.
                                bundle.putString("from", "signscanfragment");
                                openPage("/bsindex/activity/warehousing", bundle);
                                break;
                            case 2:
                                bundle.putString("from", "refund");
                                openPage("/bsindex/activity/warehousing", bundle);
                                break;
                            case 3:
                                bundle.putString("from", "retention");
                                openPage("/bsindex/activity/warehousing", bundle);
                                break;
                            case 4:
                                bundle.putString("from", "diapatchscanfragment");
                                openPage("/bsindex/activity/warehousing", bundle);
                                break;
                            default:
                                openPage("/bsindex/activity/warehousing", bundle);
                                break;
                        }
                    }
                }
            }
        }
    };

    @Override
    public void loadData() {
    }

    @Override
    public void initListeners() {

    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int contentResId, ViewGroup container) {
        return null;
    }
}
