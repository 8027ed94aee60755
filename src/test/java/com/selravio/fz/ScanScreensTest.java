/*
 * Runs the barcode scan screens for sign-out, return, hold, dispatch and scan-in against the
 * StubServer. A screen is opened the way the home grid opens it, through the warehousing route
 * with a "from" extra, or by class with a plain intent. Every controller is kept in opened so
 * closeScreens can destroy them all. A barcode is fed by writing a Code 128 image and pointing
 * QRCodeView's frame at it. Results are checked in the server's state, mostly as the parcel's
 * status leaving IN_STORE and the waybill field being emptied.
 */
package com.selravio.fz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.sydano.bsbase.core.ActivityStack;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.activity.FZScanWarehousingActivity;
import cn.sydano.bsindex.activity.IndexRealTimeScanActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    /**
     * Holds every screen a test shows, including several of the same class, in the order they were
     * opened.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void signIn() {
        server = AppTestSupport.server();
        AppTestSupport.storeUser();
    }

    /** Closes the screens, so that their scanners stop looking at the pictures of later tests. */
    @After
    public void closeScreens() {
        // The frame is cleared before the screens are destroyed, so the next test starts with no
        // picture in front of the scanner.
        QRCodeView.setFrameFile(null);
        for (ActivityController<? extends Activity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /** The scan screen as the home grid opens it: its route with the "from" extra. */
    private View openScanScreen(String from) throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        // The route's intent names the concrete activity. Loading that class by name lets the test
        // build whatever screen the route points to, with the "from" extra intact.
        ActivityStack.getInstance().openFragment(host, "/bsindex/activity/warehousing", bundle, -1);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Shows the screen and waits until its page has put up the scanner. */
    private View show(Class<? extends Activity> screen, Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent);
        opened.add(controller);
        View root = controller.setup().visible().get().getWindow().getDecorView();
        AppTestSupport.waitFor(() -> root.findViewById(cn.sydano.bsbase.R.id.zbarview) != null);
        return root;
    }

    /** Puts a barcode of the text in front of the camera. */
    private void scan(String text) throws Exception {
        QRCodeView.setFrameFile(AppTestSupport.code128(folder.getRoot(), text));
    }

    /** Scans the waybill while the backend fails (every request answers HTTP 500), and again once it is back. */
    private void scanWhileTheBackendFailsAndAgain(String waybill) throws Exception {
        // The server answers with a 500 until reset restores its default state, parcels included.
        // The same waybill is then scanned again, and the later leftTheStore wait only passes if
        // the scanner is still taking codes after the failure.
        server.state = null;
        scan(waybill);
        AppTestSupport.waitFor(() -> String.valueOf(AppTestSupport.latestToastText()).contains("500"));
        server.reset();
        scan(waybill);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean leftTheStore(long parcelId) {
        // Any status other than IN_STORE counts as having left, so a test asserts the exact status
        // code separately.
        return !State.Parcel.IN_STORE.equals(server.state.findParcel(parcelId).status);
    }

    @Test
    public void aScannedWaybillSignsTheParcelOut() throws Exception {
        View root = openScanScreen("signscanfragment");
        scan(server.state.findParcel(1).waybill);

        AppTestSupport.waitFor(() -> leftTheStore(1) && text(root, R.id.clet_order_sign_expCode).isEmpty());
        // Sign-out sets status "126". Parcel 2 is still in store, so only the scanned parcel
        // changed.
        assertEquals("126", server.state.findParcel(1).status);
        assertEquals(State.Parcel.IN_STORE, server.state.findParcel(2).status);
    }

    @Test
    public void aParcelIsReturnedWithTheReasonPicked() throws Exception {
        View root = openScanScreen("refund");
        // The reason field fills once the reasons have loaded; only then is the picker opened.
        AppTestSupport.waitFor(() -> !text(root, R.id.clet_order_back_reason).isEmpty());

        root.findViewById(R.id.clet_order_back_reason).performClick();
        PopupWindow spinner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView reasons = (RecyclerView) spinner.getContentView();
        AppTestSupport.waitFor(() -> reasons.getChildCount() > 1);
        // The second row's first text is captured before the click, so the test can compare both
        // the screen and the server against it.
        View second = reasons.getChildAt(1);
        String picked = AppTestSupport.texts(second).get(0);
        second.performClick();
        assertEquals(picked, text(root, R.id.clet_order_back_reason));

        scan(server.state.findParcel(2).waybill);
        AppTestSupport.waitFor(() -> leftTheStore(2) && text(root, R.id.clet_order_sign_expCode).isEmpty());
        // A return sets status "246" and stores the picked reason on the parcel.
        assertEquals("246", server.state.findParcel(2).status);
        assertEquals(picked, server.state.findParcel(2).backReason);
    }

    @Test
    public void aTypedWaybillPutsTheParcelOnHold() throws Exception {
        View root = openScanScreen("retention");
        ((EditText) root.findViewById(R.id.clet_order_sign_expCode)).setText(server.state.findParcel(3).waybill);
        root.findViewById(R.id.tv_order_sign_submit).performClick();

        AppTestSupport.waitFor(() -> leftTheStore(3) && text(root, R.id.clet_order_sign_expCode).isEmpty());
        assertEquals("225", server.state.findParcel(3).status);
    }

    @Test
    public void aScannedParcelIsDispatchedToThePickedCourier() throws Exception {
        View root = openScanScreen("diapatchscanfragment");
        root.findViewById(R.id.tv_dispatch_select_courier).performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv_couier) != null);
        Dialog couriers = ShadowDialog.getLatestDialog();
        ListView list = (ListView) couriers.findViewById(R.id.lv_couier);
        // The first courier row is built straight from the dialog list's adapter and clicked. The
        // field then shows that courier's name and phone.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("张师傅 13700000001", text(root, R.id.et_order_courier));

        scan(server.state.findParcel(5).waybill);
        AppTestSupport.waitFor(() -> leftTheStore(5) && text(root, R.id.clet_order_sign_expCode).isEmpty());
        // Dispatch sets status "124".
        assertEquals("124", server.state.findParcel(5).status);
    }

    @Test
    public void aSignOutThatFailsOnTheServerLeavesTheScannerOn() throws Exception {
        openScanScreen("signscanfragment");
        scanWhileTheBackendFailsAndAgain(server.state.findParcel(1).waybill);
        AppTestSupport.waitFor(() -> leftTheStore(1));
    }

    @Test
    public void aReturnIsNotSentWhenThereIsNoReasonToPick() throws Exception {
        // With no return reasons on the server, the scan brings a toast asking for a reason, the
        // field stays empty, and parcel 2 stays in store.
        server.state.backReasons.clear();
        View root = openScanScreen("refund");
        scan(server.state.findParcel(2).waybill);

        AppTestSupport.waitForToast("请选择退件原因");
        assertEquals("", text(root, R.id.clet_order_back_reason));
        assertEquals(State.Parcel.IN_STORE, server.state.findParcel(2).status);
    }

    @Test
    public void aDispatchScanThatIsRefusedOrFailsLeavesTheScannerOn() throws Exception {
        View root = openScanScreen("diapatchscanfragment");
        String first = server.state.findParcel(5).waybill;
        String second = server.state.findParcel(6).waybill;
        // With no courier chosen, the scan still fills the waybill field but is refused with a
        // toast. A second scan that replaces the field shows the scanner stayed on.
        scan(first);
        AppTestSupport.waitFor(() -> first.equals(text(root, R.id.clet_order_sign_expCode)));
        assertEquals("必须选择快递员", AppTestSupport.latestToastText());
        scan(second);
        AppTestSupport.waitFor(() -> second.equals(text(root, R.id.clet_order_sign_expCode)));

        root.findViewById(R.id.tv_dispatch_select_courier).performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv_couier) != null);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_couier);
        list.getAdapter().getView(0, null, list).performClick();
        // Once a courier is chosen, a scan during a server failure and a retry after reset must
        // still dispatch parcel 5.
        scanWhileTheBackendFailsAndAgain(first);
        AppTestSupport.waitFor(() -> leftTheStore(5));
    }

    @Test
    public void aScannedInParcelIsStoredAndListedAsNotNotified() throws Exception {
        // Company id "1" preset here is what the stored parcel's expressId is later checked
        // against.
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "scanExpCompress", "中通快递");
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "scanExpCompressId", "1");
        // opened by the photo scan-in screen's switch, which starts it with a plain intent
        View root = show(FZScanWarehousingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FZScanWarehousingActivity.class));
        AppTestSupport.waitFor(() -> !text(root, R.id.tv_in_shelf_name).isEmpty());
        ((EditText) root.findViewById(R.id.clet_order_in_shelf_code)).setText("0001");

        String waybill = "YT9000000000077";
        scan(waybill);
        // The scanned waybill only fills the field; the phone is typed in two parts and the submit
        // click stores the parcel.
        AppTestSupport.waitFor(() -> waybill.equals(text(root, R.id.clet_order_in_expcode)));
        ((EditText) root.findViewById(R.id.clet_order_in_userphone1)).setText("1390000");
        ((EditText) root.findViewById(R.id.clet_order_in_userphone2)).setText("0077");
        root.findViewById(R.id.tv_order_in_submit).performClick();

        AppTestSupport.waitFor(() -> text(root, R.id.clet_order_in_expcode).isEmpty());
        // Keeps the last match, and fails with a null dereference below if none was stored.
        State.Parcel stored = null;
        for (State.Parcel parcel : server.state.parcels) {
            if (waybill.equals(parcel.waybill)) {
                stored = parcel;
            }
        }
        // The two phone parts join as "1390000" + "0077" = "13900000077".
        assertEquals("13900000077", stored.phone);
        assertEquals("1", stored.expressId);
        // A store moves the next pickup code on from 0001 to 0002.
        assertEquals("0002", text(root, R.id.clet_order_in_shelf_code));

        // the list searches ignore a request within a second of the last one, as a double tap
        Thread.sleep(1000);
        View list = AppTestSupport.openRoute("/bsnotice/activity/nonotify").getWindow().getDecorView();
        RecyclerView rows = (RecyclerView) list.findViewById(cn.sydano.notice.R.id.rc_no_notification);
        AppTestSupport.waitFor(() -> AppTestSupport.texts(rows).contains(waybill));
        // The new parcel joins the default unnotified one, so at least two rows are expected.
        assertTrue(rows.getAdapter().getItemCount() >= 2);
    }

    @Test
    public void theScanScreenOpenedByItsRouteAloneShowsNoPage() throws Exception {
        // Opened by its route with no "from" extra, the pager has zero pages and no scanner view
        // is ever put up.
        Activity screen = AppTestSupport.openRoute("/bsindex/activity/warehousing");
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.vp_warehousing)).getAdapter().getCount());
        assertEquals(null, screen.findViewById(cn.sydano.bsbase.R.id.zbarview));
    }

    @Test
    public void theNextPickupCodeIsBackAfterAStoreWithNoPrefixAndAfterADeclinedWhiteListParcel() throws Exception {
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "scanExpCompress", "中通快递");
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "scanExpCompressId", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FZScanWarehousingActivity.class);
        View root = show(FZScanWarehousingActivity.class, intent);
        AppTestSupport.waitFor(() -> !text(root, R.id.tv_in_shelf_name).isEmpty());
        ((EditText) root.findViewById(R.id.et_warehous_today)).setText("");
        ((EditText) root.findViewById(R.id.clet_order_in_shelf_code)).setText("0001");
        AppTestSupport.submitParcel(root, "YT9000000000044", "13900000044");
        AppTestSupport.waitFor(() -> text(root, R.id.clet_order_in_expcode).isEmpty());

        View again = show(FZScanWarehousingActivity.class, intent);
        assertEquals("", text(again, R.id.et_warehous_today));
        assertEquals("0002", text(again, R.id.clet_order_in_shelf_code));

        AppTestSupport.submitParcel(again, "YT9000000000045", server.state.whiteList.get(0).mobile);
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(cn.sydano.bsbase.R.id.tv_pop_cancel) != null);
        // Declining the white-list parcel on the second screen still moves the code on, so a third
        // screen shows 0003. All three screens stay in opened until teardown.
        ShadowDialog.getLatestDialog().findViewById(cn.sydano.bsbase.R.id.tv_pop_cancel).performClick();
        assertEquals("0003", text(show(FZScanWarehousingActivity.class, intent), R.id.clet_order_in_shelf_code));
    }

    @Test
    public void theRealTimeScanRunsTheRecognizerWhichFindsNothing() throws Exception {
        View root = show(IndexRealTimeScanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IndexRealTimeScanActivity.class));
        scan("YT9000000000099");
        // The spoken result is awaited, yet the waybill and first phone field must both stay empty
        // after it.
        AppTestSupport.waitFor(() -> "识别成功".equals(AppTestSupport.spoken()));
        assertEquals("", text(root, R.id.clet_order_in_expcode));
        assertEquals("", text(root, R.id.clet_order_in_userphone1));
    }
}
