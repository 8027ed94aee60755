/*
 * Hosts the app's three bottom tabs and runs start-up work around them. initViews finds the pager
 * and tab bar, fills the pager with the home, notice and mine fragments, and shows a permission
 * prompt only while a stored first-run flag is empty. initTabs also starts a request that caches
 * the express-company list in preferences. Each onResume checks for an app update unless a
 * postponement time stored in preferences has not yet been reached, and cancelling the update
 * dialog stores a new postponement. The back key must be pressed twice within two seconds to exit.
 */
package com.selravio.fz.activity;

import android.Manifest;
import android.support.v4.app.Fragment;

import app.main.NoticeFragment;

import cn.sydano.bsbase.adapter.FragmentsPagerAdapter;
import cn.sydano.bsbase.core.BaseApplication;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.ExpressInfo;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.PermissionUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsbase.weight.InitViewPager;
import cn.sydano.bsbase.weight.tabBar.BSTabBar;
import cn.sydano.bsbase.weight.tabBar.OnTabSelectListener;
import cn.sydano.bsbase.weight.tabBar.anno.NorIcons;
import cn.sydano.bsbase.weight.tabBar.anno.SeleIcons;
import cn.sydano.bsbase.weight.tabBar.anno.Titles;
import cn.sydano.bsindex.activity.BaseIndexActivity;
import cn.sydano.bsmine.api.ShelfApi;
import cn.sydano.bsmine.fragment.MineFragment;
import cn.sydano.bsmine.model.ExpressCompanyList;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selravio.fz.R;
import com.selravio.fz.fragment.HomeFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateHttpManager;
import com.vector.update_app.listener.IUpdateDialogFragmentListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.MultipartBody;

import rx.Observable;

@Route(path = "/bsapp/activity/maintab")
public class MainTabActivity extends BaseIndexActivity {
    /**
     * The three annotated resource arrays must keep the same order as the fragments added in
     * initTabs (0 home, 1 notice, 2 mine), because onTabSelect branches on those positions.
     */
    @Titles
    private static int[] titles = {R.string.index, R.string.notice, R.string.mine};
    @NorIcons
    private static int[] norIcons = {R.mipmap.bottom_home_normal, R.mipmap.bottom_notice_normal, R.mipmap.bottom_mine_normal};
    @SeleIcons
    private static int[] seleIcons = {R.mipmap.bottom_home_selected, R.mipmap.bottom_notice_selected, R.mipmap.bottom_mine_selected};

    /**
     * Holds this activity so the anonymous callbacks below can pass it to SpUtils as a context.
     */
    private MainTabActivity self;
    private InitViewPager viewPager;
    private BSTabBar tabBar;
    private final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 means
     * the first press always just shows the hint.
     */
    long lastBackPressTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_maintab_fz;
    }

    @Override
    protected void initViews() {
        self = this;
        findViews();
        // initTabs uses the pager and tab bar that findViews looks up, so findViews must run
        // first.
        initTabs();
        requestPermissionsIfFirstRun();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored updateTime is in seconds, so the current time is converted the same way
        // before comparing; e.g. a cancel at 1,000,000 s stores 1,259,200, and every resume skips
        // the check until the clock reaches that value.
        long currentSeconds = System.currentTimeMillis() / 1000;
        long updateTime = SpUtils.getLongPref("AppVersion", this, "updateTime");
        if (updateTime == 0 || updateTime <= currentSeconds) {
            checkAppUpdate();
        }
    }

    /**
     * Starts a POST check against the version URL; the only dialog hook used is cancel, which
     * postpones the next check instead of asking again on the next resume.
     */
    private void checkAppUpdate() {
        UpdateHttpManager updateHttpManager = new UpdateHttpManager();
        new UpdateAppManager.Builder()
                .setActivity(this)
                .setPost(true)
                .setUpdateUrl(BaseApplication.versionDetailUrl)
                .setHttpManager(updateHttpManager)
                .setUpdateDialogFragmentListener(new IUpdateDialogFragmentListener() {
                    @Override
                    public void onUpdateNotifyDialogCancel(UpdateAppBean updateAppBean) {
                        //默认延时3天重新检查更新版本
                        long updateTime = System.currentTimeMillis() / 1000 + 3 * 24 * 60 * 60;
                        // 3 * 24 * 60 * 60 adds 259,200 seconds to now, and onResume skips
                        // checkAppUpdate until that moment passes.
                        SpUtils.putPref("AppVersion", MainTabActivity.this, "updateTime", updateTime);
                    }
                }).build().update();
    }

    private void findViews() {
        viewPager = findViewById(R.id.vp_main);
        tabBar = findViewById(R.id.bs_bottomBar);
    }

    private void initTabs() {
        ArrayList<Fragment> fragments = new ArrayList<>();

        MineFragment mineFragment = new MineFragment();
        NoticeFragment noticeFragment = new NoticeFragment("homefragment");

        // The add order fixes the tab positions used by onTabSelect: 0 is home and 2 is mine.
        fragments.add(new HomeFragment());
        fragments.add(noticeFragment);
        fragments.add(mineFragment);

        FragmentsPagerAdapter adapter = new FragmentsPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 covers both other pages from any position, so no tab's
        // fragment is dropped when switching.
        viewPager.setOffscreenPageLimit(2);
        tabBar.setContainer(viewPager);
        tabBar.setSelectTab(0);
        tabBar.setTabMargin(1);

        // Starts the express-company download once the tabs are set up; its result goes only to
        // preferences, not to any view here.
        loadExpressCompanies();

        tabBar.setTabListener(new OnTabSelectListener() {
            @Override
            public boolean onInterruptSelect(int position) {
                return false;
            }

            @Override
            public void onTabSelect(int position) {
                // The home tab gets different status bar flags from the other two tabs.
                if (position == 0) {
                    setStatusBar(false, true, false);
                } else {
                    setStatusBar(true, true, false);
                }
                if (position == 2) {
                    // The mine tab reloads its data every time it is selected, which is why
                    // mineFragment is kept as a local that this listener captures.
                    mineFragment.loadData();
                }
            }
        });
    }

    private void requestPermissionsIfFirstRun() {
        String firstRun = SpUtils.getStringPref("User", self, "fzfirst");
        // The prompt runs only while the stored flag equals the empty string.
        if ("".equals(firstRun)) {
            PermissionUtils.requestPermissions(this, 0,
                    "申请权限",
                    "我们需要一些权限",
                    new PermissionUtils.StringSupplier() {
                        @Override
                        public String getValue() {
                            return "拒绝这个权限后你将不能使用完整功能的软件";
                        }
                    },
                    permissions);
            // The flag is written right after the request call, whatever the user answers, so the
            // prompt does not come back on later launches.
            SpUtils.putPref("User", self, "fzfirst", "first");
        }
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Example: a press at 10,000 ms stores the time and shows the hint; a second press at
        // 11,500 ms (1,500 ms later) exits, while one at 12,500 ms shows the hint again and
        // becomes the new reference.
        if (now - lastBackPressTime <= 2000) {
            System.exit(0);
            System.gc();
            finish();
        } else {
            lastBackPressTime = now;
            ToastUtils.showMessage("再按一次返回键退出系统");
        }
    }

    public void loadExpressCompanies() {
        User user = getUser();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_());
        MultipartBody requestBody = builder.build();

        // The API is created with Defaults.STRING_TYPE, so onNext receives the raw body as a
        // String and parses it here.
        Observable observable = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE)
                .getExpressCompanies(requestBody);

        ApiFactory.getInstance().setObservable(this, observable, false, true, new RxCallback<String>() {
            @Override
            public void onNext(String json) {
                JsonObject obj = JsonUtils.parseJson(json);
                int code = JsonUtils.getInt(obj, "code");
                // Only code 0 updates the cache; any other code or an error leaves the previously
                // stored list as it was.
                if (code == 0) {
                    // The TypeToken keeps the ExpressInfo type argument, so Gson builds
                    // ExpressInfo elements instead of generic maps.
                    Type type = new TypeToken<ExpressCompanyList<ExpressInfo>>() {
                    }.getType();
                    Gson gson = new Gson();
                    ExpressCompanyList expressCompanyList = gson.fromJson(obj, type);
                    // Only the expInfo list is stored, under the User preferences key
                    // userExpCompanyList.
                    SpUtils.putObjectPref("User", self, "userExpCompanyList", ExpressInfo.class, expressCompanyList.getExpInfo());
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
