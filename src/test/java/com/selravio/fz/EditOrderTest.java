/*
 * Drives the loose-order, courier and statistics screens end to end under Robolectric against
 * StubServer. Each test opens a screen by its route, waits for replies with
 * AppTestSupport.waitFor, and acts through views, dialogs and pop-ups as a user would. It then
 * checks both the screen and the server's recorded state. signIn resets the server and stores a
 * user and the company list before each test. Screens opened by other screens go through started
 * and are kept in opened, so closeScreens can end them.
 */
package com.selravio.fz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sydano.bsbase.core.ActivityStack;
import cn.sydano.bsbase.utils.DateFormatUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.utils.SpeechHelper;
import cn.sydano.bsbase.weight.CommomDialog;
import cn.sydano.bsindex.R;
import cn.sydano.bsindex.activity.AddCourierActivity;
import cn.sydano.bsindex.activity.EditOrderListActivity;
import cn.sydano.bsindex.activity.EditOrderSubmitActivity;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Loose orders (shelves, a shelf's orders, completing one), adding a courier, and the daily
 * statistics with their export, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EditOrderTest {

    /**
     * Comes from AppTestSupport.server, which resets it before every test, so changes made to its
     * state in one test do not carry into the next.
     */
    private StubServer server;
    /**
     * Holds only activities built by started; those from openRoute are not ended in closeScreens.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void signIn() {
        server = AppTestSupport.server();
        AppTestSupport.storeUser();
        SpeechHelper.shutdown(); // an engine left by an earlier test would speak outside this test's record
        // the shop's companies, as the main tab screen stores them
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "userExpCompanyList",
                "[{\"expId\":1,\"expName\":\"中通快递\"},{\"expId\":2,\"expName\":\"圆通速递\"}]");
    }

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> controller : opened) {
            // Runs the rest of the lifecycle in order, so each started screen ends destroyed.
            controller.pause().stop().destroy();
        }
    }

    /** Shows the screen that the activity started last. */
    private Activity started(Activity from) throws Exception {
        // Takes the intent from the record; with no new start it returns null and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        opened.add(controller);
        return controller.setup().visible().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The item view at the position of a list, laid out on a phone-sized screen. */
    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // Without a real screen size the list binds no holders, so it is measured and laid out at
        // 1080 by 1920. A position that does not fit in that height has no holder, and .itemView
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks the item at the position of the pop-up list showing now. */
    private static void pick(int position) throws Exception {
        // Takes the newest pop-up from the application's shadow; its content view must be the
        // RecyclerView itself.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView items = (RecyclerView) popup.getContentView();
        // Holders exist only after the looper has run the layout, so this waits instead of looking
        // once.
        AppTestSupport.waitFor(() -> items.findViewHolderForAdapterPosition(position) != null);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Says the words into the speech input dialog showing now (typed, in the stand-in). */
    private static void say(String words) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText found in the dialog's tree receives the words.
        editText(dialog.getWindow().getDecorView()).setText(words);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's buttons answer through its handler
    }

    private static EditText editText(View view) {
        // Depth-first, returning the first match, or null when the tree has none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The courier list of the dialog showing now, or null. */
    private static ListView courierList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest until another one opens, so isShowing filters it
        // out.
        return dialog != null && dialog.isShowing() ? (ListView) dialog.findViewById(R.id.lv_couier) : null;
    }

    @Test
    public void aShelfsLooseOrderIsCompletedWithItsPhoneAndCompany() throws Exception {
        Activity shelves = AppTestSupport.openRoute("/bsindex/activity/editorder");
        // The shelves start empty; rows appear only after the range is changed.
        AppTestSupport.waitFor(() -> shelves.findViewById(R.id.rl_editorder_empty).getVisibility() == View.VISIBLE);

        shelves.findViewById(cn.sydano.bsbase.R.id.toolbar_rightbutton).performClick();
        // Position 4 of the range pop-up, after which the toolbar reads 近两周.
        pick(4);
        assertEquals("近两周", text(shelves, cn.sydano.bsbase.R.id.toolbar_rightbutton));
        AppTestSupport.waitFor(() -> shelves.findViewById(R.id.rl_editorder_empty).getVisibility() == View.GONE);
        // A shelf row's texts: a two-digit count, then the shelf name.
        assertEquals(Arrays.asList("01", "A"), AppTestSupport.texts(row(shelves, R.id.rc_edit_order, 0)));
        assertEquals(Arrays.asList("01", "B"), AppTestSupport.texts(row(shelves, R.id.rc_edit_order, 1)));

        row(shelves, R.id.rc_edit_order, 0).findViewById(R.id.ll_shelf_list_bg).performClick();
        Activity list = started(shelves);
        assertTrue(list instanceof EditOrderListActivity);
        // The seeded state holds one loose order on shelf A.
        AppTestSupport.waitFor(() -> ((RecyclerView) list.findViewById(R.id.rc_edit_order_list)).getAdapter().getItemCount() == 1);
        View order = row(list, R.id.rc_edit_order_list, 0);
        // Texts in view order: company, then --, pickup code, waybill, status and the action
        // button's text.
        assertEquals(Arrays.asList("中通快递", "--", "取件码: A-3-001", "73100000000007", "待入库", "完善散单"),
                AppTestSupport.texts(order));

        order.findViewById(R.id.tv_search_resend).performClick();
        Activity submit = started(list);
        assertTrue(submit instanceof EditOrderSubmitActivity);
        assertEquals("取件码：A-3-001", text(submit, R.id.tv_order_shelf_code));
        assertEquals("73100000000007", text(submit, R.id.clet_editorder_expcode));
        // The voice button opens an input dialog, which say fills and confirms.
        submit.findViewById(R.id.ictv_voice).performClick();
        say("13911110077");
        assertEquals("13911110077", text(submit, R.id.clet_editorder_phone));
        submit.findViewById(R.id.ll_editorder_exp).performClick();
        // Position 2 of the company pop-up selects 圆通速递, which has expId 2 in the stored list.
        pick(2);
        assertEquals("圆通速递", text(submit, R.id.tv_order_express_name));
        assertEquals("快递公司已切换成圆通速递", AppTestSupport.spoken());
        submit.findViewById(R.id.tv_order_submit).performClick();

        // The update is asynchronous, so parcel 7 on the server is checked only after the success
        // toast.
        AppTestSupport.waitForToast("修改成功");
        assertTrue(submit.isFinishing());
        State.Parcel parcel = server.state.findParcel(7);
        assertEquals("13911110077", parcel.phone);
        assertEquals("2", parcel.expressId);
        opened.get(0).pause().resume(); // back on the list, which reloads: the shelf holds no loose order now
        AppTestSupport.waitFor(() -> list.findViewById(R.id.rl_editorder_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aShelfsLooseOrdersAfterTheFirstTenComeWithLoadMore() throws Exception {
        // Eleven parcels A-4-100 to A-4-110, waybills 73100000002000 to 73100000002010, empty
        // phones and status 245. With the seeded order they make 12 on shelf A.
        for (int i = 0; i < 11; i++) {
            AppTestSupport.storeParcel("7310000000" + (2000 + i), "", "A-4-" + (100 + i), server.state.now()).status = "245";
        }
        Activity shelves = AppTestSupport.openRoute("/bsindex/activity/editorder");
        shelves.findViewById(cn.sydano.bsbase.R.id.toolbar_rightbutton).performClick();
        pick(4); // 近两周; the count of today's orders alone may show first
        AppTestSupport.waitFor(() -> ((RecyclerView) shelves.findViewById(R.id.rc_edit_order)).getAdapter().getItemCount() > 0
                && Arrays.asList("12", "A").equals(AppTestSupport.texts(row(shelves, R.id.rc_edit_order, 0))));
        row(shelves, R.id.rc_edit_order, 0).findViewById(R.id.ll_shelf_list_bg).performClick();
        Activity list = started(shelves);
        RecyclerView orders = (RecyclerView) list.findViewById(R.id.rc_edit_order_list);
        // The first page holds ten.
        AppTestSupport.waitFor(() -> orders.getAdapter().getItemCount() == 10);

        ((SmartRefreshLayout) list.findViewById(R.id.sr_edit_order_list)).autoLoadMore();
        // Loading more fetches the rest: 10 + 2 = 12 rows.
        AppTestSupport.waitFor(() -> orders.getAdapter().getItemCount() == 12);
        // Scrolling brings position 11 into the laid-out range so row() finds a holder; the seeded
        // waybill must be on that last row.
        orders.scrollToPosition(11);
        assertTrue(AppTestSupport.texts(row(list, R.id.rc_edit_order_list, 11)).contains("73100000000007"));
    }

    @Test
    public void anAddedCourierIsOfferedInTheDispatchDialog() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Bundle bundle = new Bundle();
        // Opened with this from value, as the app passes it, the warehousing route should show the
        // dispatch screen checked below.
        bundle.putString("from", "diapatchscanfragment");
        ActivityStack.getInstance().openFragment(host, "/bsindex/activity/warehousing", bundle, -1);
        Activity dispatch = started(host);
        // The scanner view's presence shows the screen has built its layout.
        AppTestSupport.waitFor(() -> dispatch.findViewById(cn.sydano.bsbase.R.id.zbarview) != null);
        dispatch.findViewById(R.id.tv_dispatch_select_courier).performClick();
        // The courier dialog appears only after a reply, so both the dialog and its add button are
        // waited for.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_courier) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_courier).performClick();

        Activity add = started(dispatch);
        assertTrue(add instanceof AddCourierActivity);
        ((EditText) add.findViewById(R.id.clet_add_courier_name)).setText("王师傅");
        add.findViewById(R.id.ictv_add_courier_voice).performClick();
        say("13700000003");
        add.findViewById(R.id.tv_add_courier_submit).performClick();
        AppTestSupport.waitForToast("新增成功");
        // On success the name field is cleared, and the server holds the two seeded couriers plus
        // this one.
        assertEquals("", text(add, R.id.clet_add_courier_name));
        assertEquals(3, server.state.couriers.size());

        Thread.sleep(1000);
        dispatch.findViewById(R.id.tv_dispatch_select_courier).performClick();
        // Waits until a showing dialog lists all three couriers.
        AppTestSupport.waitFor(() -> courierList() != null && courierList().getCount() == 3);
        ListView couriers = courierList();
        // The new courier is last, at index 2, shown as its name, a space, then its mobile.
        assertEquals("王师傅 13700000003", ((TextView) couriers.getAdapter().getView(2, null, couriers)
                .findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void todaysStatisticsShowWhatTheParcelsWentThroughPerCompany() throws Exception {
        // Parcel 4 gets status 126, timed now, so today's table counts it differently.
        State.Parcel signed = server.state.findParcel(4);
        signed.status = "126";
        signed.statusAt = server.state.now();
        Activity stats = AppTestSupport.openRoute("/bsindex/activity/warehousingtj");
        View table = stats.findViewById(R.id.ep_content);
        AppTestSupport.waitFor(() -> AppTestSupport.texts(table).contains("中通快递"));

        // Rows show today's date without its first two characters.
        String day = DateFormatUtils.getToday().substring(2);
        // Header texts first, then each row's date and company, then the counts row by row: five
        // for 中通快递, then five for 申通快递.
        assertEquals(Arrays.asList("时间", "快递\n公司",
                "入库", "(2)", "签收", "(1)", "派件", "(0)", "滞留", "(0)", "退件", "(0)",
                day, "中通快递", day, "申通快递",
                "1", "0", "0", "0", "0",
                "1", "1", "0", "0", "0"), AppTestSupport.texts(table));
        assertEquals(View.GONE, stats.findViewById(R.id.rl_warehous_empty).getVisibility());
    }

    @Test
    public void theStatisticsAreMailedToTheProfilesAddressAfterConfirming() throws Exception {
        // The server account's address and the profile's address differ only in case; the dialog
        // and the toast must show the lowercase form.
        server.state.account.email = "shop@example.com";
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "userInfo2", "{\"email\":\"Shop@Example.com\"}");
        Activity stats = AppTestSupport.openRoute("/bsindex/activity/warehousingtj");
        stats.findViewById(cn.sydano.bsbase.R.id.toolbar_rightbutton).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question instanceof CommomDialog);
        assertTrue(AppTestSupport.texts(question.getWindow().getDecorView()).contains("系统将向shop@example.com发送一封邮件"));
        question.findViewById(cn.sydano.bsbase.R.id.tv_dialog_submit).performClick();
        AppTestSupport.waitForToast("已发送至shop@example.com");
        assertEquals(1, server.state.mails.size());
        // One mail, covering the two rows of today's table.
        assertEquals(2, server.state.mails.get(0).rows);
    }

    @Test
    public void aSpanOfMoreThan31DaysIsNotSearched() throws Exception {
        Activity stats = AppTestSupport.openRoute("/bsindex/activity/warehousingtj");
        AppTestSupport.waitFor(() -> AppTestSupport.texts(stats.findViewById(R.id.ep_content)).contains("中通快递"));
        server.state.parcels.clear(); // a search that reached the stand-in would now show the empty view
        // the dates as the start picker writes them
        ((TextView) stats.findViewById(R.id.tv_warehous_start_time)).setText(DateFormatUtils.getDateAfterDays(-32));
        // 32 days back is over the limit: the toast appears and no search is sent.
        stats.findViewById(R.id.tv_warehous_search).performClick();
        AppTestSupport.waitForToast("查询跨度最多为30天");
        // Half a second and an idle give any stray reply time to land; the empty view staying GONE
        // shows that no search reached the server.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, stats.findViewById(R.id.rl_warehous_empty).getVisibility());

        ((TextView) stats.findViewById(R.id.tv_warehous_start_time)).setText(DateFormatUtils.getDateAfterDays(-31));
        // 31 days back is searched, and with the parcels cleared the result comes back empty.
        stats.findViewById(R.id.tv_warehous_search).performClick();
        AppTestSupport.waitFor(() -> stats.findViewById(R.id.rl_warehous_empty).getVisibility() == View.VISIBLE);
    }

    /** The year, month and day columns of the date picker showing now, and its confirm button last. */
    private static List<View> datePicker() {
        // Breadth-first walk that collects NumberPickers and the 确定 text view without descending
        // into them.
        List<View> found = new ArrayList<>();
        List<View> pending = new ArrayList<>();
        pending.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        while (!pending.isEmpty()) {
            View view = pending.remove(0);
            if (view instanceof NumberPicker || (view instanceof TextView && "确定".contentEquals(((TextView) view).getText()))) {
                found.add(view);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    pending.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        found.add(found.remove(0)); // the header, with the button, comes before the columns
        return found;
    }

    @Test
    public void afterAStartEarlierThisMonthTheEndCanBeAnyDayUpToToday() throws Exception {
        Activity stats = AppTestSupport.openRoute("/bsindex/activity/warehousingtj");
        stats.findViewById(R.id.tv_warehous_start_time).performClick();
        List<View> start = datePicker();
        NumberPicker day = (NumberPicker) start.get(2);
        // The day shown on opening, later compared with the end picker's day maximum.
        int today = day.getValue();
        day.setValue(1);
        shadowOf(day).getOnValueChangeListener().onValueChange(day, today, 1); // as turning the wheel tells it
        // Index 3 is the confirm button that datePicker moved to the end.
        start.get(3).performClick();
        // substring(0, 8) keeps the date up to the day, so the start becomes day 01 of this month.
        assertEquals(DateFormatUtils.getToday().substring(0, 8) + "01", text(stats, R.id.tv_warehous_start_time));

        stats.findViewById(R.id.tv_warehous_end_time).performClick();
        List<View> end = datePicker();
        // The month column must show the current month, read from characters 5 and 6 of today's
        // date.
        assertEquals(Integer.parseInt(DateFormatUtils.getToday().substring(5, 7)), ((NumberPicker) end.get(1)).getValue());
        // The end's day column stops at today, not at the month's last day.
        assertEquals(today, ((NumberPicker) end.get(2)).getMaxValue());
    }

    @Test
    public void noMailIsAskedForWithoutAnAddressInTheProfile() throws Exception {
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "userInfo2", "{\"email\":\"\"}");
        Activity stats = AppTestSupport.openRoute("/bsindex/activity/warehousingtj");
        stats.findViewById(cn.sydano.bsbase.R.id.toolbar_rightbutton).performClick();
        // The toast is read at once, with no wait for any reply.
        assertEquals("您还没有设置邮箱地址", AppTestSupport.latestToastText());
        // No confirm dialog opened; the latest dialog, if any, is of another type.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommomDialog);
        assertEquals(0, server.state.mails.size());
    }

    @Test
    public void aCourierNeedsANameAndAMobile() throws Exception {
        Activity add = AppTestSupport.openRoute("/bsindex/activity/addcourier");
        // With nothing typed, the name check fires first.
        add.findViewById(R.id.tv_add_courier_submit).performClick();
        assertEquals("姓名不能为空", AppTestSupport.latestToastText());
        ((EditText) add.findViewById(R.id.clet_add_courier_name)).setText("王师傅");
        add.findViewById(R.id.tv_add_courier_submit).performClick();
        assertEquals("手机号不能为空", AppTestSupport.latestToastText());
        // Gives any request time to reach the server; the count stays at the seeded two.
        Thread.sleep(300);
        assertEquals(2, server.state.couriers.size());
    }
}
