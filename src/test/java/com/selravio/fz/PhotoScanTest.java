/*
 * Runs the photo scan-in screens against the StubServer. A screen is built from an explicit intent
 * or through its route. The test waits until the shelf name is filled, types into the fields,
 * submits, and then looks up the stored parcel in the server's state by waybill. Before each test
 * the shop's company list is written to preferences, where the screen's company picker reads it.
 * The screen field holds whichever screen a test opened, so closeScreen can take it through pause,
 * stop and destroy.
 */
package com.selravio.fz;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sydano.bsindex.R;
import cn.sydano.bsindex.activity.FZOcrWarehousingActivity;
import cn.sydano.bsindex.activity.OcrActivity;
import cn.sydano.bsbase.core.ActivityStack;
import cn.sydano.bsbase.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoScanTest {
    private StubServer server;
    /**
     * Every test must set this, because closeScreen dereferences it after each test.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void signIn() {
        server = AppTestSupport.server();
        AppTestSupport.storeUser();
        // the shop's companies, as the main tab screen stores them
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "userExpCompanyList",
                "[{\"expId\":1,\"expName\":\"中通快递\"},{\"expId\":2,\"expName\":\"圆通速递\"}]");
    }

    @After
    public void closeScreen() {
        screen.pause().stop().destroy();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void anUnrecognisedPhotoClearsTheWaybillAndPhoneThatAreThenTypedToStoreTheParcel() throws Exception {
        // the home grid's first action starts this screen by its class
        screen = Robolectric.buildActivity(FZOcrWarehousingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FZOcrWarehousingActivity.class));
        Activity activity = screen.setup().visible().get();
        View root = activity.getWindow().getDecorView();
        // A non-empty shelf name shows that the screen has finished loading its shelves, so typing
        // can start.
        AppTestSupport.waitFor(() -> !text(root, R.id.tv_in_shelf_name).isEmpty());

        ((EditText) root.findViewById(R.id.clet_order_in_expcode)).setText("YT1");
        ((EditText) root.findViewById(R.id.clet_order_in_userphone2)).setText("0001");
        // The volume-up key works as the shutter. Recognition finds nothing, and the screen clears
        // both the waybill and the phone tail typed above.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        AppTestSupport.waitFor(() -> "面单号和手机号识别失败".equals(AppTestSupport.latestToastText()));
        // Joining the two texts checks both fields at once: only two empty fields give "".
        assertEquals("", text(root, R.id.clet_order_in_expcode) + text(root, R.id.clet_order_in_userphone2));

        // The picker lists exactly the two stored companies, and choosing the second puts its name
        // on the screen.
        root.findViewById(R.id.ll_express_list).performClick();
        PopupWindow companies = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView items = (RecyclerView) companies.getContentView();
        AppTestSupport.waitFor(() -> items.getChildCount() == 2);
        items.getChildAt(1).performClick();
        assertEquals("圆通速递", text(root, R.id.tv_in_express_name));

        ((EditText) root.findViewById(R.id.clet_order_in_shelf_code)).setText("0001");
        ((EditText) root.findViewById(R.id.clet_order_in_expcode)).setText("YT9000000000088");
        ((EditText) root.findViewById(R.id.clet_order_in_userphone1)).setText("1390000");
        ((EditText) root.findViewById(R.id.clet_order_in_userphone2)).setText("0088");
        Thread.sleep(1000);
        root.findViewById(R.id.tv_order_in_submit).performClick();

        AppTestSupport.waitFor(() -> stored("YT9000000000088") != null);
        // The phone is stored as the two typed parts joined, "1390000" + "0088" = "13900000088".
        assertEquals("2", stored("YT9000000000088").expressId);
        assertEquals("13900000088", stored("YT9000000000088").phone);
    }

    @Test
    public void theOtherPhotoScreensShutterEndsInTheSameFailedRecognition() throws Exception {
        // The route is opened the way the app does it, from a host activity. The intent it starts
        // is read from the host's shadow and used to build OcrActivity.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        ActivityStack.getInstance().openFragment(host, "/bsindex/activity/ocr", null, -1);
        Intent intent = shadowOf(host).getNextStartedActivity();
        screen = Robolectric.buildActivity(OcrActivity.class, intent);
        View root = screen.setup().visible().get().getWindow().getDecorView();
        AppTestSupport.waitFor(() -> root.findViewById(com.garrirel.wsreco.R.id.btn_ocr) != null);

        root.findViewById(com.garrirel.wsreco.R.id.btn_ocr).performClick();
        AppTestSupport.waitFor(() -> "面单号和手机号识别失败".equals(AppTestSupport.latestToastText()));
    }

    /** The photo scan-in screen, as the home grid's first action starts it, once the shelves are in. */
    private View openPhotoScanIn() throws Exception {
        screen = Robolectric.buildActivity(FZOcrWarehousingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FZOcrWarehousingActivity.class));
        View root = screen.setup().visible().get().getWindow().getDecorView();
        AppTestSupport.waitFor(() -> !text(root, R.id.tv_in_shelf_name).isEmpty());
        return root;
    }

    @Test
    public void aDeclinedWhiteListParcelLeavesTheNextPickupCodeForTheNextVisit() throws Exception {
        // With a company already stored in preferences, the screen opens with it chosen, so no
        // picker is needed before submitting.
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "scanExpCompress", "中通快递");
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "scanExpCompressId", "1");
        View root = openPhotoScanIn();
        ((EditText) root.findViewById(R.id.clet_order_in_shelf_code)).setText("0001");
        // The first white-list mobile makes the screen ask for confirmation. Declining it still
        // moves the pickup code on from 0001 to 0002.
        AppTestSupport.submitParcel(root, "YT9000000000066", server.state.whiteList.get(0).mobile);
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(cn.sydano.bsbase.R.id.tv_pop_cancel) != null);
        ShadowDialog.getLatestDialog().findViewById(cn.sydano.bsbase.R.id.tv_pop_cancel).performClick();
        assertEquals("0002", text(root, R.id.clet_order_in_shelf_code));

        // Closing and reopening shows that 0002 was saved beyond the screen. The screen field then
        // holds the new screen, which closeScreen destroys.
        screen.pause().stop().destroy();
        View again = openPhotoScanIn();
        assertEquals("0002", text(again, R.id.clet_order_in_shelf_code));
    }

    @Test
    public void underCodeType1AWaybillEndingInLettersIsStoredUnderItsLastFour() throws Exception {
        // the user as the login stores it for a shop whose pickup codes are the waybill's last four
        String user = SpUtils.getStringPref("User", RuntimeEnvironment.getApplication(), "userInfo");
        // Rewrites the stored user's codeType from "0" to "1". This depends on that exact text
        // being in the stored JSON; if it is missing, replace changes nothing and the test runs
        // under the old type.
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "userInfo",
                user.replace("\"codeType\":\"0\"", "\"codeType\":\"1\""));
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "scanExpCompress", "中通快递");
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "scanExpCompressId", "1");
        View root = openPhotoScanIn();
        AppTestSupport.submitParcel(root, "RR123456789CN", "13900000055");

        AppTestSupport.waitFor(() -> stored("RR123456789CN") != null);
        // The expected code is the screen's day prefix followed by the last four characters of
        // RR123456789CN, which are "89CN".
        assertEquals(text(root, R.id.et_warehous_today) + "89CN", stored("RR123456789CN").pickupCode);
    }

    /**
     * A linear search that returns the first parcel with this waybill, or null when there is none,
     * so waitFor can poll it until the store arrives.
     */
    private State.Parcel stored(String waybill) {
        for (State.Parcel parcel : server.state.parcels) {
            if (waybill.equals(parcel.waybill)) {
                return parcel;
            }
        }
        return null;
    }
}
