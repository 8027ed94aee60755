/*
 * Opens the main tab screen by route against the stub server with a stored user, and checks what
 * the screen loads. The checks cover page switching from the bottom bar, the express companies
 * saved to preferences, the home counters, the phone sync into the local table after a fresh
 * login, the mine header and the permissions the first run asks for. Server answers arrive after
 * the screen opens, so each test waits on a visible effect before it asserts.
 */
package com.selravio.fz;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.sydano.bsbase.model.ExpressInfo;
import cn.sydano.bsbase.model.UserInfo;
import cn.sydano.bsbase.utils.PhoneDbUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.weight.tabBar.BSTabBar;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

    /**
     * Runs before every test, so each route opens with a server to call and a signed-in user.
     */
    @Before
    public void signIn() {
        AppTestSupport.server();
        AppTestSupport.storeUser();
    }

    /**
     * Reads a TextView's current text; a missing view gives NullPointerException and a view of
     * another type gives ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theThreeTabsSwitchPagesAndTheShopsCompaniesAreLoaded() throws Exception {
        Activity main = AppTestSupport.openRoute("/bsapp/activity/maintab");
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main);
        BSTabBar tabs = (BSTabBar) main.findViewById(R.id.bs_bottomBar);
        assertEquals(3, pager.getAdapter().getCount());
        // The tab bar's children follow page order: child 1 selects page 1 and child 2 selects
        // page 2.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The company list is saved asynchronously, so its size is checked only once it is
        // non-empty; the server supplies five.
        AppTestSupport.waitFor(() -> !SpUtils.getListPref("User", main, "userExpCompanyList", ExpressInfo.class).isEmpty());
        assertEquals(5, SpUtils.getListPref("User", main, "userExpCompanyList", ExpressInfo.class).size());
    }

    @Test
    public void theHomeFiguresShowWhatTheServerCounts() throws Exception {
        Activity main = AppTestSupport.openRoute("/bsapp/activity/maintab");
        // Only one counter is awaited and the others are read straight after, so they must be
        // filled no later than it.
        AppTestSupport.waitFor(() -> "6".equals(text(main, R.id.tv_no_instore)));
        assertEquals("2", text(main, R.id.tv_today_instore));
        assertEquals("3", text(main, R.id.tv_no_notice));
        assertEquals("短信余额：100.00", text(main, R.id.tv_home_sms_balance));
    }

    @Test
    public void aNewLoginSyncsTheStorePhonesIntoTheLocalTable() throws Exception {
        // The login flag is set before the screen opens; it is what leads the screen to copy the
        // shop's phones into the local table.
        SpUtils.putPref("User", RuntimeEnvironment.getApplication(), "login", true);
        AppTestSupport.openRoute("/bsapp/activity/maintab");
        AppTestSupport.waitFor(() -> "13900000002".equals(PhoneDbUtils.findPhone("13900000002")));
        // A search for the last four digits, 0003, returns the full number, so the search matches
        // within the stored phone.
        assertEquals("13900000003", PhoneDbUtils.searchPhones("0003").get(0).getPhone());
    }

    @Test
    public void theMineHeaderShowsTheShopFromTheServer() throws Exception {
        Activity main = AppTestSupport.mainTab(2);
        AppTestSupport.waitFor(() -> "示例驿站".equals(text(main, R.id.tv_shop_name)));
        assertTrue(AppTestSupport.texts(main.findViewById(R.id.ictv_shop_tel)).contains("☎ 021-62000000"));
        assertTrue(AppTestSupport.texts(main.findViewById(R.id.ictv_shop_time)).contains("◷ 08:00 - 21:00"));
        // Besides showing the phone, the screen stores it in the userInfo2 preference.
        assertEquals("021-62000000", SpUtils.getObjectPref("User", main, "userInfo2", UserInfo.class).getTakeExpressPhone());
    }

    @Test
    public void eachPermissionTheFirstRunAsksForIsDeclared() throws Exception {
        Activity main = AppTestSupport.openRoute("/bsapp/activity/maintab");
        // Confirming the first-run dialog fires the permission request; if any of the seven asked
        // for is not declared in the manifest, containsAll fails.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_submit).performClick();
        List<String> asked = Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals(7, asked.size());
        assertTrue(Arrays.asList(main.getPackageManager().getPackageInfo(main.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).containsAll(asked));
    }
}
