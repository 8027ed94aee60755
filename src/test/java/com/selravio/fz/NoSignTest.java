/*
 * Robolectric tests that drive NoSignActivity in its list, order-search and scan-search modes, and
 * the older index search screens, against StubServer. Each test checks toasts, dialogs, row texts
 * and the parcel state left on the server. open starts the screen the way the home tab does: it
 * goes through ActivityStack with a "from" extra, builds the started activity from the intent
 * caught on a HostActivity, and records its controller so closeScreens can tear it down after the
 * test. Many steps first sleep a second, because the screen ignores a search that comes within a
 * second of the last one. Rows are read only after laidOut gives the list a height of 20000
 * pixels, and scan feeds a generated barcode image to QRCodeView.
 */
package com.selravio.fz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.dalviza.zbar.scan.FullScreenScanActivity;
import cn.sydano.bsbase.core.ActivityStack;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.weight.CommomDialog;
import cn.sydano.bsbase.weight.Dialog.BsBackReasonListDialog;
import cn.sydano.bsbase.weight.Dialog.view.NoticeEditItemDialog;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.activity.AddCourierActivity;
import cn.sydano.bsindex.activity.NONotificationActivity;

import com.baidu.tts.bsspeak.baiduevent.BaiduEventDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.math.BigDecimal;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The unsigned parcels (NoSignActivity opened from the home tab) and the order search, against the
 * backend stand-in. None of the seeded parcels is signed or returned, so the list shows them all,
 * newest first: 4, 1 (today), 5, 2 (yesterday), 6, 3 (five days ago), then the older ones.
 */
@RunWith(RobolectricTestRunner.class)
public class NoSignTest {
    /**
     * Holds the barcode image files that scan writes; JUnit removes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    /**
     * The controllers of every activity these tests build, in the order they were built;
     * closeScreens tears each one down so that no screen outlives its test.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void signIn() throws InterruptedException {
        // Each test starts from a fresh server and a stored user.
        server = AppTestSupport.server();
        AppTestSupport.storeUser();
        // the list's searches ignore a request within a second of the last one, as a double tap
        Thread.sleep(1000);
    }

    @After
    public void closeScreens() {
        // Resets the frame file so that a later scanner does not read this test's barcode.
        QRCodeView.setFrameFile(null);
        for (ActivityController<? extends Activity> controller : opened) {
            // Pause, stop and destroy walk each activity back through its lifecycle in the order
            // Android expects.
            controller.pause().stop().destroy();
        }
    }

    /** The screen as the home tab opens it: its route with the "from" extra. */
    private Activity open(String from) throws Exception {
        // The host serves only as the activity that ActivityStack starts from; its shadow catches
        // the start.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        ActivityStack.getInstance().openFragment(host, "/bsindex/activity/nosign", bundle, -1);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The activity class is taken from the resolved intent, so the test builds whatever class
        // the route maps to.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        // Recorded before setup, so the screen is torn down even if setup or a later wait fails.
        opened.add(controller);
        return controller.setup().visible().get();
    }

    /** The unsigned list, once its first page is shown. */
    private Activity openListScreen() throws Exception {
        Activity screen = open("homefragment");
        View root = screen.getWindow().getDecorView();
        // The wait ends once the first page is bound; the sleep after it keeps the test's next
        // search from being dropped as a double tap.
        AppTestSupport.waitFor(() -> rowCount(root) > 0);
        Thread.sleep(1000);
        return screen;
    }

    private View openList() throws Exception {
        return openListScreen().getWindow().getDecorView();
    }

    private static RecyclerView rows(View root) {
        return (RecyclerView) root.findViewById(R.id.rc_no_sign);
    }

    private static int rowCount(View root) {
        RecyclerView list = rows(root);
        // Counts 0 while the list is hidden or has no adapter yet, for example when the empty view
        // has replaced it.
        return list.getVisibility() == View.VISIBLE && list.getAdapter() != null ? list.getAdapter().getItemCount() : 0;
    }

    /** The list laid out tall enough for every row. */
    private static RecyclerView laidOut(View root) {
        return laidOut(rows(root));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static List<String> listTexts(View root) {
        return AppTestSupport.texts(laidOut(root));
    }

    private static View rowView(View root, int position, int id) {
        // Finds the view with the id inside the row at the adapter position; a position without a
        // holder would throw a NullPointerException.
        return laidOut(root).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String selectAllText(View root) {
        // The toolbar's right button acts as select-all. Its label carries the selected count in
        // parentheses, for example "全选(1)" with one row picked, and no count when nothing is
        // selected.
        return text(root, cn.sydano.bsbase.R.id.toolbar_rightbutton);
    }

    /** Picks the item at the position in the spinner that is up. */
    private static void pickInSpinner(int position) throws Exception {
        // The spinner is the application's latest popup window, and its content view is a
        // RecyclerView of choices.
        PopupWindow spinner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView items = (RecyclerView) spinner.getContentView();
        // Items are added after the popup opens, so the test waits until the item at the position
        // exists.
        AppTestSupport.waitFor(() -> items.getChildCount() > position);
        items.getChildAt(position).performClick();
    }

    /** Answers the confirmation that is up with its confirm button, and gives its question. */
    private static String confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommomDialog);
        // The question is read before the click, since confirming dismisses the dialog.
        String question = ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString();
        dialog.findViewById(R.id.tv_dialog_submit).performClick();
        return question;
    }

    /** Types the words into the speech input dialog that is up and confirms them. */
    private static void say(String words) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The speech input has to be a BaiduEventDialog; its first EditText takes the words and
        // the positive button confirms them.
        assertTrue(dialog instanceof BaiduEventDialog);
        findEditText(dialog.getWindow().getDecorView()).setText(words);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search that returns the first EditText in tree order, or null if there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the scanner that the screen started read a barcode of the text. */
    private void scan(Activity screen, String text) throws Exception {
        // The barcode file has to be set before the scanner is built, so that its first frame
        // decodes to the text.
        QRCodeView.setFrameFile(AppTestSupport.code128(folder.getRoot(), text));
        Intent started = shadowOf(screen).getNextStartedActivity();
        // Checks that the screen's next start is the full-screen scanner, consuming that start.
        assertEquals(FullScreenScanActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<? extends Activity> scanner = Robolectric.buildActivity(FullScreenScanActivity.class, started);
        // Recorded before setup, so closeScreens destroys the scanner even if the wait below times
        // out.
        opened.add(scanner);
        scanner.setup();
        // The scanner finishes itself once it has read the code.
        AppTestSupport.waitFor(() -> scanner.get().isFinishing());
    }

    private State.Parcel parcel(long id) {
        // The parcel as the server holds it now; reading it again after an action shows the new
        // state.
        return server.state.findParcel(id);
    }

    // ---- the jobs ----

    @Test
    public void theUnsignedListFollowsItsFilters() throws Exception {
        // Stores two companies, with expId 1 and expId 3, for the company spinner. Picking
        // position 1 later gives the company with expId 1, as the label check shows.
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "userExpCompanyList",
                "[{\"expId\":1,\"expName\":\"中通快递\"},{\"expId\":3,\"expName\":\"韵达快递\"}]");
        View root = openList();
        // With no filter, every seeded parcel is listed.
        assertEquals(server.state.parcels.size(), rowCount(root));
        assertEquals("未签收", text(root, cn.sydano.bsbase.R.id.toolbar_title));

        root.findViewById(R.id.ll_no_sign_select1).performClick();
        pickInSpinner(0);
        assertEquals("今天", text(root, R.id.tv_store_days));
        // Position 0 of the day spinner picks today, which leaves parcels 4 and 1.
        AppTestSupport.waitFor(() -> rowCount(root) == 2);
        List<String> today = listTexts(root);
        assertTrue(today.contains(parcel(4).waybill));
        assertTrue(today.contains(parcel(1).waybill));

        Thread.sleep(1000);
        root.findViewById(R.id.ll_no_sign_select4).performClick();
        pickInSpinner(1);
        assertEquals("中通快递", text(root, R.id.tv_express_companys));
        // Adding the company filter on top of today leaves only parcel 1, so parcel 4 belongs to
        // another company.
        AppTestSupport.waitFor(() -> rowCount(root) == 1);
        assertTrue(listTexts(root).contains(parcel(1).waybill));
    }

    @Test
    public void theListLoadsItsNextPage() throws Exception {
        for (int i = 0; i < 20; i++) {
            // Twenty extra parcels, two days old, with numbered waybills, phones and pickup codes,
            // so the list holds more than one page.
            AppTestSupport.storeParcel("7310000000" + (1000 + i), "1391234" + (1000 + i), "C-1-" + (100 + i),
                    server.state.now().minusDays(2));
        }
        View root = openList();
        // The first page holds exactly 20 rows, so the rest can only come from the next page.
        assertEquals(20, rowCount(root));

        ((SmartRefreshLayout) root.findViewById(R.id.sr_no_sign)).autoLoadMore();
        // autoLoadMore fetches the next page, and the wait ends once every parcel on the server is
        // shown.
        AppTestSupport.waitFor(() -> rowCount(root) == server.state.parcels.size());
    }

    @Test
    public void aHoldChangesTheParcelAndTheRowShowsIt() throws Exception {
        View root = openList();
        // Row 0 is parcel 4, the newest, and tapping it selects it.
        rowView(root, 0, R.id.ll_search_item).performClick();
        assertEquals("全选(1)", selectAllText(root));

        root.findViewById(R.id.tv_retention).performClick();
        assertEquals("确定要滞留所选择的1个快递？", confirm());

        // A hold sets the server status to "225", and the row then shows the hold label.
        AppTestSupport.waitFor(() -> "225".equals(parcel(4).status));
        AppTestSupport.waitFor(() -> "滞留".equals(((TextView) rowView(root, 0, R.id.tv_search_express_status)).getText().toString()));
        assertEquals("滞留成功", AppTestSupport.latestToastText());
        // Parcel 1 was not selected, so it keeps status "122"; after the action the selection is
        // cleared and the count is gone from the label.
        assertEquals("122", parcel(1).status);
        assertEquals("全选", selectAllText(root));
    }

    @Test
    public void aReturnTakesTheReasonPickedAndTheParcelLeavesTheList() throws Exception {
        View root = openList();
        int before = rowCount(root);
        // Row 1 is parcel 1.
        rowView(root, 1, R.id.ll_search_item).performClick();
        root.findViewById(R.id.tv_return).performClick();
        assertEquals("确定要退回所选择的1个快递？", confirm());

        // The reason list appears only after confirming, in its own dialog, and its reasons load
        // asynchronously.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BsBackReasonListDialog);
        RecyclerView reasons = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(cn.sydano.bsbase.R.id.rc_list);
        AppTestSupport.waitFor(() -> reasons.getChildCount() > 1);
        // Item 1 is the reason the server then records, as the next assertion shows.
        reasons.getChildAt(1).performClick();

        AppTestSupport.waitFor(() -> "246".equals(parcel(1).status));
        assertEquals("地址错误", parcel(1).backReason);
        // The returned parcel drops out of the list, leaving one row fewer.
        AppTestSupport.waitFor(() -> rowCount(root) == before - 1);
        assertFalse(listTexts(root).contains(parcel(1).waybill));
    }

    @Test
    public void signingAllSelectedEmptiesTheList() throws Exception {
        View root = openList();
        int all = server.state.parcels.size();
        root.findViewById(cn.sydano.bsbase.R.id.toolbar_rightbutton).performClick();
        // Every parcel is listed, so select-all selects them all and the label shows the full
        // count.
        assertEquals("全选(" + all + ")", selectAllText(root));
        root.findViewById(R.id.tv_sign).performClick();
        assertEquals("确定要签收所选择的" + all + "个快递？", confirm());

        // Once every parcel is signed the empty view replaces the list: each parcel has status
        // "126" and the list is GONE.
        AppTestSupport.waitFor(() -> root.findViewById(R.id.rl_no_sign_empty).getVisibility() == View.VISIBLE);
        for (State.Parcel p : server.state.parcels) {
            assertEquals("126", p.status);
        }
        assertEquals(View.GONE, rows(root).getVisibility());
    }

    @Test
    public void aDispatchGoesToThePickedCourierAndTheRowNamesHim() throws Exception {
        View root = openList();
        // Row 2 is parcel 5.
        rowView(root, 2, R.id.ll_search_item).performClick();
        root.findViewById(R.id.tv_expatriate).performClick();

        // The courier dialog opens only after the couriers load, so the test waits for its list
        // view.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv_couier) != null);
        Dialog couriers = ShadowDialog.getLatestDialog();
        ListView list = (ListView) couriers.findViewById(R.id.lv_couier);
        assertEquals(2, list.getAdapter().getCount());
        // getView builds the item for position 1 straight from the adapter, and clicking it picks
        // the second of the two couriers.
        list.getAdapter().getView(1, null, list).performClick();
        assertFalse(couriers.isShowing());
        // Picking a courier closes the dialog and shows a confirm bar with the courier's name and
        // phone.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_expatriate_sure).getVisibility());
        assertEquals("李师傅 13700000002", text(root, R.id.tv_no_sign_courier_name));

        root.findViewById(R.id.btn_expatriate_sure).performClick();
        // Confirming dispatches the parcel: status "124", the courier is recorded, the bar is
        // hidden, and the row shows the courier's name with the dispatch label.
        AppTestSupport.waitFor(() -> "124".equals(parcel(5).status));
        assertEquals("李师傅", parcel(5).courier.name);
        AppTestSupport.waitFor(() -> root.findViewById(R.id.ll_expatriate_sure).getVisibility() == View.GONE);
        AppTestSupport.waitFor(() -> "李师傅•派送中".equals(((TextView) rowView(root, 2, R.id.tv_search_express_status)).getText().toString()));
    }

    @Test
    public void aResendIsPaidFromTheBalanceAndAShortBalanceOffersTheTopUp() throws Exception {
        View root = openList();
        // Row 1 is parcel 1; its send icon resends the SMS, and the server takes the cost from the
        // balance.
        rowView(root, 1, R.id.ictv_order_send_msg).performClick();
        AppTestSupport.waitFor(() -> "发送成功1条".equals(AppTestSupport.latestToastText()));
        assertEquals(1, parcel(1).smsStatus);
        assertEquals(new BigDecimal("99.95"), server.state.smsBalance);
        AppTestSupport.waitFor(() -> "成功".equals(((TextView) rowView(root, 1, R.id.tv_search_sms_status)).getText().toString()));

        server.state.smsBalance = BigDecimal.ZERO;
        Thread.sleep(1000);
        // Row 3 is parcel 2. With a zero balance the send is refused, and a question offering a
        // top-up appears.
        rowView(root, 3, R.id.ictv_order_send_msg).performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommomDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("短信余额不足，是否去充值？", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_dialog_content)).getText().toString());
        // The refused send leaves parcel 2's smsStatus at -1 and the balance at zero.
        assertEquals(-1, parcel(2).smsStatus);
        assertEquals(BigDecimal.ZERO, server.state.smsBalance);
    }

    @Test
    public void aPhoneEditBySpeechReachesTheServerAndMarksTheRow() throws Exception {
        View root = openList();
        rowView(root, 0, R.id.ictv_phone_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit dialog opens with parcel 4's current phone already filled in.
        assertEquals(parcel(4).phone, ((EditText) edit.findViewById(R.id.clet_editorder_phone)).getText().toString());
        edit.findViewById(R.id.ictv_voice).performClick();
        say("13922223333");
        // The speech result reaches the phone field asynchronously.
        AppTestSupport.waitFor(() -> "13922223333".equals(((EditText) edit.findViewById(R.id.clet_editorder_phone)).getText().toString()));
        edit.findViewById(R.id.submit).performClick();

        AppTestSupport.waitFor(() -> !edit.isShowing());
        assertEquals("13922223333", parcel(4).phone);
        // Besides the new phone, the server marks the parcel as updated, and the row draws the
        // phone in slateblue.
        assertTrue(parcel(4).updated);
        TextView phone = (TextView) rowView(root, 0, R.id.tv_search_order_phone);
        assertEquals("13922223333", phone.getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.slateblue), phone.getCurrentTextColor());
    }

    @Test
    public void anOrderEditWithAScannedWaybillAndAnotherCompanyRedrawsTheRow() throws Exception {
        // The same two companies as before; in the edit dialog's spinner, position 1 is the
        // company with expId 3.
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "userExpCompanyList",
                "[{\"expId\":1,\"expName\":\"中通快递\"},{\"expId\":3,\"expName\":\"韵达快递\"}]");
        Activity screen = openListScreen();
        View root = screen.getWindow().getDecorView();

        rowView(root, 0, R.id.ictv_edit_order_update).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit instanceof NoticeEditItemDialog);
        edit.findViewById(R.id.ll_edit_order_exp).performClick();
        pickInSpinner(1);
        assertEquals("韵达快递", text(edit.getWindow().getDecorView(), R.id.tv_edit_order_exp));
        ((EditText) edit.findViewById(R.id.clet_edit_order_shelfcode)).setText("A-9-009");
        edit.findViewById(R.id.ictv_edit_order_scan).performClick();
        // The scan button starts the scanner from the list screen, and the code it reads fills the
        // waybill field of the open dialog.
        scan(screen, "773000000999");
        assertEquals("773000000999", ((EditText) edit.findViewById(R.id.clet_edit_order_expcode)).getText().toString());
        edit.findViewById(R.id.tv_edit_order_submit).performClick();

        AppTestSupport.waitFor(() -> !edit.isShowing());
        assertEquals("773000000999", parcel(4).waybill);
        assertEquals("A-9-009", parcel(4).pickupCode);
        assertEquals("3", parcel(4).expressId);
        List<String> row = AppTestSupport.texts(rowView(root, 0, R.id.ll_search_item));
        assertTrue(row.contains("773000000999"));
        assertTrue(row.contains("韵达快递"));
        // The row shows the pickup code behind an "A - " prefix.
        assertTrue(row.contains("A - A-9-009"));

        // the row keeps the company picked, so a second edit that leaves it sends it again
        Thread.sleep(1000);
        rowView(root, 0, R.id.ictv_edit_order_update).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.clet_edit_order_shelfcode)).setText("A-9-010");
        again.findViewById(R.id.tv_edit_order_submit).performClick();
        AppTestSupport.waitFor(() -> !again.isShowing());
        assertEquals("A-9-010", parcel(4).pickupCode);
        assertEquals("3", parcel(4).expressId);
    }

    @Test
    public void aRowsActionsFollowTheOrderItShowsNow() throws Exception {
        parcel(4).status = "126"; // signed, so its row is locked
        parcel(1).smsStatus = 3;  // white-listed, so it gets no SMS
        // In search_order mode every parcel is listed, including signed ones.
        Activity screen = open("search_order");
        View root = screen.getWindow().getDecorView();
        AppTestSupport.waitFor(() -> rowCount(root) == server.state.parcels.size());
        EditText keyword = (EditText) root.findViewById(R.id.et_nosign_search_keyword);
        for (long id : new long[]{4, 1}) {
            Thread.sleep(1000);
            keyword.setText(parcel(id).phone);
            keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // Each search must come a second after the last one or it is ignored; the wait checks
            // for the single row of the parcel searched.
            AppTestSupport.waitFor(() -> rowCount(root) == 1 && listTexts(root).contains(parcel(id).waybill));
            // The same row position shows parcel 4 (signed, phone locked) and then parcel 1 (phone
            // enabled), so the enabled state follows the parcel shown, not the previous one.
            assertEquals(id == 1, rowView(root, 0, R.id.tv_search_order_phone).isEnabled());
            assertEquals(id == 1, rowView(root, 0, R.id.ictv_phone_edit).isEnabled());
        }
        // The row now shows parcel 1, whose smsStatus 3 disables its SMS button.
        assertFalse(rowView(root, 0, R.id.ictv_order_send_msg).isEnabled());
    }

    @Test
    public void theOrderSearchFindsAParcelByKeywordWhateverItsState() throws Exception {
        parcel(3).status = "126";
        Activity screen = open("search_order");
        View root = screen.getWindow().getDecorView();
        assertEquals("订单搜索", text(root, cn.sydano.bsbase.R.id.toolbar_title));
        // Order-search mode hides the status filter bar.
        assertEquals(View.GONE, root.findViewById(R.id.ll_select_status).getVisibility());
        AppTestSupport.waitFor(() -> rowCount(root) == server.state.parcels.size());
        Thread.sleep(1000);

        EditText keyword = (EditText) root.findViewById(R.id.et_nosign_search_keyword);
        keyword.setText(parcel(3).phone);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.waitFor(() -> rowCount(root) == 1);
        List<String> row = listTexts(root);
        assertTrue(row.contains(parcel(3).waybill));
        // The signed parcel is still found, and its row shows the signed label.
        assertTrue(row.contains("妥投签收"));
    }

    @Test
    public void theScanSearchOpensTheScannerFirstAndSearchesTheWaybill() throws Exception {
        Activity screen = open("search_order_scan");
        View root = screen.getWindow().getDecorView();
        // Scan-search mode starts the scanner at once and lists nothing before a scan.
        assertEquals(0, rowCount(root));

        scan(screen, parcel(2).waybill);
        AppTestSupport.waitFor(() -> rowCount(root) == 1);
        // After the scan the search type switches to waybill and the keyword field holds the
        // scanned code.
        assertEquals("运单号", text(root, R.id.tv_no_sign_search_type));
        assertEquals(parcel(2).waybill, text(root, R.id.et_nosign_search_keyword));
        assertTrue(listTexts(root).contains(parcel(2).phone));
    }

    // ---- the rules they rest on ----

    @Test
    public void theBatchActionsNeedASelection() throws Exception {
        View root = openList();
        // Hold, return, sign and dispatch, each pressed with nothing selected.
        for (int id : new int[]{R.id.tv_retention, R.id.tv_return, R.id.tv_sign, R.id.tv_expatriate}) {
            Dialog before = ShadowDialog.getLatestDialog();
            root.findViewById(id).performClick();
            assertEquals("请先选择快递", AppTestSupport.latestToastText());
            // Identity comparison: no new dialog has been opened.
            assertTrue(ShadowDialog.getLatestDialog() == before);
        }
        for (long id = 1; id <= 6; id++) {
            // The six seeded parcels all keep their status "122".
            assertEquals("122", parcel(id).status);
        }
    }

    @Test
    public void withNoCouriersTheDialogOffersOnlyToAddOne() throws Exception {
        // Empties the couriers before the screen loads them.
        server.state.couriers.clear();
        Activity screen = openListScreen();
        View root = screen.getWindow().getDecorView();
        rowView(root, 0, R.id.ll_search_item).performClick();
        root.findViewById(R.id.tv_expatriate).performClick();

        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv_couier) != null);
        Dialog couriers = ShadowDialog.getLatestDialog();
        // With no couriers the list is empty, the add option is shown and no confirm bar appears.
        assertEquals(0, ((ListView) couriers.findViewById(R.id.lv_couier)).getAdapter().getCount());
        assertEquals(View.VISIBLE, couriers.findViewById(R.id.tv_add_courier).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_expatriate_sure).getVisibility());
        assertEquals("122", parcel(4).status);

        couriers.findViewById(R.id.tv_add_courier).performClick();
        // The add option closes the dialog and starts AddCourierActivity.
        assertFalse(couriers.isShowing());
        assertEquals(AddCourierActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOldSearchScreensOpenByTheirRoutes() throws Exception {
        // The older index search screen, opened by its own route, finds parcel 3 by its phone.
        View search = AppTestSupport.openRoute("/bsindex/activity/indexsearch").getWindow().getDecorView();
        assertEquals("订单搜索", text(search, cn.sydano.bsbase.R.id.toolbar_title));
        EditText keyword = (EditText) search.findViewById(R.id.et_search_keyword);
        keyword.setText(parcel(3).phone);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.rv_search);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);

        assertTrue(AppTestSupport.openRoute("/bsindex/activity/nonotification") instanceof NONotificationActivity);
    }

    @Test
    public void withoutAModeTheScreenListsTheUnsignedParcels() throws Exception {
        // Without a "from" extra the screen still lists every unsigned parcel.
        View root = AppTestSupport.openRoute("/bsindex/activity/nosign").getWindow().getDecorView();
        AppTestSupport.waitFor(() -> rowCount(root) == server.state.parcels.size());
    }

    @Test
    public void theOldSearchScreensRowIsLiveForTheNextOrderItShows() throws Exception {
        parcel(3).status = "126";
        View search = AppTestSupport.openRoute("/bsindex/activity/indexsearch").getWindow().getDecorView();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.rv_search);
        EditText keyword = (EditText) search.findViewById(R.id.et_search_keyword);
        keyword.setText(parcel(3).phone);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        View signed = laidOut(list).findViewHolderForAdapterPosition(0).itemView;
        // Parcel 3 is signed, so its checkbox is disabled.
        assertFalse(signed.findViewById(R.id.cb_search_order).isEnabled());
        signed.findViewById(R.id.tv_search_resend).performClick();
        // The resend shows a toast with its label and the waybill, then disables itself.
        assertEquals("重发" + parcel(3).waybill, AppTestSupport.latestToastText());
        assertFalse(signed.findViewById(R.id.tv_search_resend).isEnabled());
        Thread.sleep(1000);

        keyword.setText(parcel(5).phone);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.waitFor(() -> AppTestSupport.texts(laidOut(list)).contains(parcel(5).waybill));
        View next = laidOut(list).findViewHolderForAdapterPosition(0).itemView;
        // The row for parcel 5, shown at the same position, has both controls enabled again, so
        // neither disabled state carries over to the next order the row shows.
        assertTrue(next.findViewById(R.id.cb_search_order).isEnabled());
        assertTrue(next.findViewById(R.id.tv_search_resend).isEnabled());
    }

    @Test
    public void theOldSearchScreensScanFindsTheScannedParcel() throws Exception {
        Activity screen = AppTestSupport.openRoute("/bsindex/activity/indexsearch");
        View root = screen.getWindow().getDecorView();
        // The scan icon starts the scanner; after the scan exactly one parcel is listed and the
        // search type is set to waybill.
        root.findViewById(R.id.ictv_search_scan).performClick();
        scan(screen, parcel(5).waybill);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_search);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("运单号", text(root, R.id.tv_search_type));
    }
}
