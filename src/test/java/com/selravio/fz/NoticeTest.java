/*
 * Runs the notice lists in Robolectric against a StubServer. Each test signs in, then opens either
 * the sent list through the main tab or the unnotified list through its route. It waits until rows
 * are in, then clicks views and checks both the drawn text and the server's state. One-second
 * sleeps keep the steps in order, because a list search that follows the last one within a second
 * is dropped. rowView lays the list out at a fixed size, so that the holder at a position exists
 * before its child view is looked up.
 */
package com.selravio.fz;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import activity.NoNotifyActivity;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.dalviza.zbar.scan.FullScreenScanActivity;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.weight.CommomDialog;
import cn.sydano.notice.R;

import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    /**
     * Fetched again before every test; tests read and change its state directly, such as the SMS
     * balance and single parcels.
     */
    private StubServer server;

    @Before
    public void signIn() throws InterruptedException {
        // The server and the signed-in user must be in place before any screen opens; one test
        // later removes the user on purpose.
        server = AppTestSupport.server();
        AppTestSupport.storeUser();
        // the list's searches ignore a request within a second of the last one, as a double tap
        Thread.sleep(1000);
    }

    private View openSentList() throws Exception {
        return loaded(AppTestSupport.mainTab(1));
    }

    private View openUnnotifiedList() throws Exception {
        return loaded(AppTestSupport.openRoute("/bsnotice/activity/nonotify"));
    }

    /**
     * Blocks until the list has an adapter with at least one row, then sleeps a second so the
     * test's next search isn't dropped as a double tap. It returns the decor view, through which
     * every later lookup in a test goes.
     */
    private static View loaded(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The adapter is checked for null first because it can be unset while the screen is still
        // loading.
        AppTestSupport.waitFor(() -> rows(root).getAdapter() != null && rows(root).getAdapter().getItemCount() > 0);
        Thread.sleep(1000);
        return root;
    }

    private static RecyclerView rows(View root) {
        return (RecyclerView) root.findViewById(R.id.rc_no_notification);
    }

    private static String tabTitle(View root, int index) {
        return ((QMUITabSegment) root.findViewById(R.id.qt_notice_tab)).getTab(index).getText().toString();
    }

    /**
     * findViewHolderForAdapterPosition finds only holders that have been laid out, so the list is
     * measured and laid out at an exact 1080 by 1920 first. A position beyond what fits would
     * still give null and throw here.
     */
    private static View rowView(View root, int position, int id) {
        RecyclerView list = rows(root);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void theSentListShowsTodaysNoticesAndFiltersByTab() throws Exception {
        View root = openSentList();
        // Both tab counts come from the server's default data, which holds one sent notice, and it
        // succeeded.
        assertEquals("已通知(1)", tabTitle(root, 0));
        assertEquals("成功(1)", tabTitle(root, 1));
        assertTrue(AppTestSupport.texts(rows(root)).contains("773000000004"));

        ((QMUITabSegment) root.findViewById(R.id.qt_notice_tab)).getChildAt(2).performClick();
        AppTestSupport.waitFor(() -> root.findViewById(R.id.rl_no_notify_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRefreshThatSendsNothingStillStopsItsIndicator() throws Exception {
        View root = openSentList();
        SmartRefreshLayout refresh = (SmartRefreshLayout) root.findViewById(R.id.sr_no_notify);
        root.findViewById(R.id.tv_notify_query).performClick();
        // The query click has just searched, so this refresh is dropped, and its indicator must
        // already be off rather than spin forever.
        refresh.autoRefresh(); // within a second of the last search
        assertFalse(refresh.isRefreshing());

        Thread.sleep(1000);
        // With the stored user gone, the load-more sends no request, and the indicator must still
        // stop.
        SpUtils.removePref("User", RuntimeEnvironment.getApplication(), "userInfo"); // the login expired
        refresh.autoLoadMore();
        assertFalse(refresh.isLoading());
    }

    @Test
    public void eachListLoadsItsOwnNextPage() throws Exception {
        // i from 0 to 49 gives waybills 773100001000 to 773100001049. Even i get smsStatus -1 and
        // odd i get 1, so there are 25 of each. With the default sent notice, the sent list should
        // hold 25 + 1 = 26 rows once its next page is in.
        for (int i = 0; i < 50; i++) {
            AppTestSupport.storeParcel("77310000" + (1000 + i), "13900000000", "A-1-" + (100 + i), server.state.now())
                    .smsStatus = i % 2 == 0 ? -1 : 1;
        }
        View sent = openSentList();
        View unnotified = openUnnotifiedList();
        ((SmartRefreshLayout) unnotified.findViewById(R.id.sr_no_notify)).autoLoadMore();
        AppTestSupport.waitFor(() -> rows(unnotified).getAdapter().getItemCount() > 20);
        Thread.sleep(1000);

        ((SmartRefreshLayout) sent.findViewById(R.id.sr_no_notify)).autoLoadMore();
        AppTestSupport.waitFor(() -> !((SmartRefreshLayout) sent.findViewById(R.id.sr_no_notify)).isLoading());
        assertEquals(26, rows(sent).getAdapter().getItemCount());
    }

    @Test
    public void theUnnotifiedListFollowsItsDayFilter() throws Exception {
        View root = openUnnotifiedList();
        assertEquals("未通知(1)", tabTitle(root, 0));

        // The toolbar's right button opens the day filter as a popup. Its fourth entry widens the
        // range until three unnotified parcels show.
        root.findViewById(cn.sydano.bsbase.R.id.toolbar_rightbutton).performClick();
        PopupWindow spinner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView items = (RecyclerView) spinner.getContentView();
        AppTestSupport.waitFor(() -> items.getChildCount() > 3);
        items.getChildAt(3).performClick();

        AppTestSupport.waitFor(() -> "未通知(3)".equals(tabTitle(root, 0)));
        assertEquals(3, rows(root).getAdapter().getItemCount());
    }

    @Test
    public void aResendIsPaidFromTheBalanceAndNeedsEnoughOfIt() throws Exception {
        View root = openUnnotifiedList();
        // One resend is charged to the balance, leaving 99.95, and marks parcel 1 as sent
        // (smsStatus 1).
        rowView(root, 0, R.id.ictv_order_send_msg).performClick();
        AppTestSupport.waitFor(() -> "发送成功1条".equals(AppTestSupport.latestToastText()));
        assertEquals(new BigDecimal("99.95"), server.state.smsBalance);
        assertEquals(1, server.state.findParcel(1).smsStatus);

        // With the balance at zero, the next resend, made a second later so it isn't dropped, must
        // show a CommomDialog instead. The balance stays zero because nothing was charged.
        server.state.smsBalance = BigDecimal.ZERO;
        Thread.sleep(1000);
        rowView(root, 0, R.id.ictv_order_send_msg).performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommomDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(BigDecimal.ZERO, server.state.smsBalance);
    }

    @Test
    public void anOrderEditReachesTheServerAndRedrawsTheRow() throws Exception {
        View root = openSentList();
        // Row 0 of the sent list is parcel 4. Its edit dialog sends the new phone, which must end
        // up on the server and in the redrawn row, while the old phone disappears from the whole
        // list.
        rowView(root, 0, R.id.ictv_edit_order_update).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.clet_edit_order_phone)).setText("13922223333");
        edit.findViewById(R.id.tv_edit_order_submit).performClick();

        AppTestSupport.waitFor(() -> !edit.isShowing());
        State.Parcel parcel = server.state.findParcel(4);
        assertEquals("13922223333", parcel.phone);
        assertTrue(parcel.updated);
        assertTrue(AppTestSupport.texts(rowView(root, 0, R.id.ll_search_item)).contains("13922223333"));
        assertFalse(AppTestSupport.texts(rows(root)).contains("13911110004"));
    }

    @Test
    public void theEditDialogsScanAnswersTheNoticeTabAfterTheUnnotifiedListWasLeft() throws Exception {
        // From the home tab, the no-notice entry starts NoNotifyActivity. It is built and taken
        // through its whole life to destroy, so the unnotified list has been left before the sent
        // tab opens.
        Activity main = AppTestSupport.mainTab(0);
        main.findViewById(R.id.ll_home_no_notice).performClick();
        Robolectric.buildActivity(NoNotifyActivity.class, shadowOf(main).getNextStartedActivity()).setup().pause().stop().destroy();

        ((ViewGroup) main.findViewById(R.id.bs_bottomBar)).getChildAt(1).performClick();
        View root = loaded(main);
        rowView(root, 0, R.id.ictv_edit_order_update).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // setFrameFile puts a Code 128 image of the waybill in front of the scanner that the edit
        // dialog's scan button starts. The scanned text must then land in this dialog's waybill
        // field, not in the destroyed list's.
        QRCodeView.setFrameFile(AppTestSupport.code128(main.getCacheDir(), "YT4419987766123"));
        edit.findViewById(R.id.ictv_edit_order_scan).performClick();
        Robolectric.buildActivity(FullScreenScanActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppTestSupport.waitFor(() -> "YT4419987766123".equals(
                ((EditText) edit.findViewById(R.id.clet_edit_order_expcode)).getText().toString()));
    }
}
