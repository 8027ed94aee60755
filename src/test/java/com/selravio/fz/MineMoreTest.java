/*
 * Exercises the mine module's screens by route against the stub server, whose state the tests seed
 * and read directly: shelves, SMS templates, the white list, SMS top-up, and the consumption and
 * top-up records. Screens that a screen starts are built from the recorded intent by started, so
 * each test follows the same taps a user makes. Lists are forced through a fixed 1080x1920 layout
 * before rows are read. Each server effect is awaited through a toast, a text or the state before
 * it is asserted. Payment completion is played by posting the notify call as an outside client.
 */
package com.selravio.fz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.weight.CommomDialog;
import cn.sydano.bsbase.weight.Dialog.BsDialogShowTxt;
import cn.sydano.bsbase.weight.Dialog.view.BsDialogWhiteEdit;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.activity.AddShelfActivity;
import cn.sydano.bsmine.activity.RecordActivity;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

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
public class MineMoreTest {
    /**
     * Set afresh in each signIn; tests read and change server.state directly to seed data and to
     * check what the app sent.
     */
    private StubServer server;

    /** The shop account stored as the login stores it, with the store id and SMS price these screens read. */
    @Before
    public void signIn() {
        // Values come from the server's own account, so what the app sends back matches the state
        // the server holds.
        server = AppTestSupport.server();
        State.Account a = server.state.account;
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "userInfo", String.format(
                "{\"_sydano_userId_\":\"%s\",\"_sydano_web_\":\"%s\",\"storeId\":\"%s\",\"codeType\":\"%s\",\"smsPrice\":\"%s\"}",
                a.userId, a.web, a.storeId, a.codeType, a.smsPrice));
    }

    // ---- helpers ----

    private static <T extends ViewGroup> T laidOut(T view) {
        // An exact 1080x1920 measure and layout makes the RecyclerView bind its visible rows;
        // without layout no view holders exist. Only rows that fit in 1920 pixels get bound.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    private static View row(View root, int listId, int position) {
        RecyclerView list = laidOut((RecyclerView) root.findViewById(listId));
        // A position outside the bound rows gives a null holder, and the NullPointerException
        // fails the test.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> listTexts(View root, int listId) {
        // Texts of the laid-out list, used to wait until server data appears or disappears.
        return AppTestSupport.texts(laidOut((RecyclerView) root.findViewById(listId)));
    }

    private static int rowCount(View root, int listId) {
        // Reads the adapter count without layout, so rows off screen are counted too; returns 0
        // while no adapter is set.
        RecyclerView.Adapter adapter = ((RecyclerView) root.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen the activity started, opened as Android would open it. */
    private static Activity started(Activity from) {
        // Consumes the next recorded start, so successive calls return screens in the order they
        // were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class is taken from the intent's component; setup and visible run the lifecycle
            // and attach the window, so clicks and layout work.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().visible().get();
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test instead of being declared on every caller.
            throw new AssertionError(e);
        }
    }

    /** A form POST to the stand-in, as a client that is not the app (the payment service) sends it. */
    private void post(String path, String... fields) throws Exception {
        // fields alternates names and values, and only values are URL-encoded. For
        // ("out_trade_no", "T0") the body is out_trade_no=T0; an odd count throws
        // ArrayIndexOutOfBoundsException at the missing value.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // Any status other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    private static void installWeChat() {
        // Registers the package with the shadow package manager so a lookup finds that payment app
        // installed; no activity is added.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    private static void installAlipay() {
        // Makes a VIEW intent for that scheme URI resolve to an activity, so queries for it find a
        // handler.
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "com.alipay.mobile.quinox.SchemeLauncherActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
    }

    private static Activity openTopUp(String balance) throws Exception {
        Activity pay = AppTestSupport.openRoute("/bsmine/activity/bspay");
        // Returns only once the balance text shows the expected value, which means the server's
        // answer has been applied; pass the balance with two decimals as shown.
        AppTestSupport.waitFor(() -> ("余额：" + balance).equals(text(pay, R.id.tv_sms_balance)));
        return pay;
    }

    /** The records screen, chosen in the top-up screen's "more" list as the app opens it. */
    private static Activity openRecords(int item) throws Exception {
        Activity pay = AppTestSupport.openRoute("/bsmine/activity/bspay");
        // The toolbar's right button opens a popup whose content is a RecyclerView of choices; in
        // these tests position 0 leads to consumption records and position 1 to top-up records.
        pay.findViewById(cn.sydano.bsbase.R.id.toolbar_rightbutton).performClick();
        PopupWindow spinner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView items = laidOut((RecyclerView) spinner.getContentView());
        items.findViewHolderForAdapterPosition(item).itemView.performClick();
        // The tapped choice starts the records screen, which started then builds.
        return started(pay);
    }

    private static State.TopUp paidTopUp(State state, int amount) {
        // Adds an already-paid top-up straight to the state, as if the notify had come. Order
        // numbers follow the list size, so they run T0, T1 and so on.
        State.TopUp t = new State.TopUp();
        t.orderNo = "T" + state.topUps.size();
        t.channel = "2";
        t.amount = amount;
        t.paid = true;
        // Both times are the server's current time, so the top-up falls in the month the records
        // screen shows first.
        t.createdAt = t.paidAt = state.now();
        state.topUps.add(t);
        return t;
    }

    private static State.WhiteEntry whiteEntry(State state, String mobile) {
        // Linear search by mobile that returns the first match or null. The callers dereference
        // the result, so a missing entry fails with NullPointerException.
        for (State.WhiteEntry w : state.whiteList) {
            if (w.mobile.equals(mobile)) {
                return w;
            }
        }
        return null;
    }

    // ---- one test a job ----

    @Test
    public void shelvesAreAddedEditedAndDeletedButOneWithParcelsStays() throws Exception {
        Activity manage = AppTestSupport.openRoute("/bsmine/activity/manage");
        View root = manage.getWindow().getDecorView();
        // Waits until the third seeded shelf is listed, so the server's shelves have loaded before
        // the add button is used.
        AppTestSupport.waitFor(() -> listTexts(root, R.id.rc_shelf_manager).contains("HJC"));
        manage.findViewById(R.id.ll_shelf_add).performClick();
        Activity add = started(manage);
        ((EditText) add.findViewById(R.id.clet_shelf_name)).setText("D");
        ((EditText) add.findViewById(R.id.clet_shelf_tel)).setText("13900000000");
        add.findViewById(R.id.tv_shelf_save).performClick();
        AppTestSupport.waitFor(add::isFinishing);
        assertEquals("添加成功", AppTestSupport.latestToastText());

        Activity again = AppTestSupport.openRoute("/bsmine/activity/manage");
        View list = again.getWindow().getDecorView();
        // The freshly opened screen reloads from the server; the shelf saved as D appears as HJD,
        // in the same form as HJC.
        AppTestSupport.waitFor(() -> listTexts(list, R.id.rc_shelf_manager).contains("HJD"));
        // Row 3 is the shelf just added, after the three seeded ones.
        row(list, R.id.rc_shelf_manager, 3).findViewById(R.id.ictv_shelf_update).performClick();
        Activity edit = started(again);
        assertTrue(edit instanceof AddShelfActivity);
        // The edit form arrives filled with the stored phone, so only the address is changed.
        assertEquals("13900000000", text(edit, R.id.clet_shelf_tel));
        ((EditText) edit.findViewById(R.id.clet_shelf_addr)).setText("后门");
        edit.findViewById(R.id.tv_shelf_save).performClick();
        AppTestSupport.waitFor(edit::isFinishing);
        // Index 3 in the server state is the same shelf, so the edit changed it in place rather
        // than adding a fifth.
        assertEquals("后门", server.state.shelves.get(3).address);

        // Row 2 is HJC; deleting it first asks for confirmation in a CommomDialog.
        row(list, R.id.rc_shelf_manager, 2).findViewById(R.id.ictv_shelf_del).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question instanceof CommomDialog);
        question.findViewById(cn.sydano.bsbase.R.id.tv_dialog_submit).performClick();
        AppTestSupport.waitForToast("删除成功");
        // Four shelves less the deleted one leaves three.
        assertEquals(3, server.state.shelves.size());
        assertFalse(listTexts(list, R.id.rc_shelf_manager).contains("HJC"));

        // Row 0 is shelf A, which holds parcels; the screen refuses with a toast and shows no
        // dialog, and A stays first on the server.
        row(list, R.id.rc_shelf_manager, 0).findViewById(R.id.ictv_shelf_del).performClick();
        assertEquals("不能删除有包裹的货架", AppTestSupport.latestToastText());
        assertEquals("A", server.state.shelves.get(0).name);
    }

    @Test
    public void aTemplateConfirmedAsTheDefaultIsShownInUse() throws Exception {
        Activity sms = AppTestSupport.openRoute("/bsmine/activity/sms");
        View root = sms.getWindow().getDecorView();
        // Waits for the template list; row 1 is the template not yet in use.
        AppTestSupport.waitFor(() -> listTexts(root, R.id.sms_list).contains("营业时间通知"));
        TextView use = (TextView) row(root, R.id.sms_list, 1).findViewById(R.id.sms_model_sy);
        assertEquals("使用", use.getText().toString());
        use.performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question instanceof BsDialogShowTxt);
        // Nothing changes on the server until the dialog is confirmed.
        question.findViewById(cn.sydano.bsbase.R.id.tv_pop_ok).performClick();

        // The label changes only after the server answers, so it is awaited; the row is fetched
        // afresh on each check because rows may be rebound.
        AppTestSupport.waitFor(() -> "使用中".contentEquals(
                ((TextView) row(root, R.id.sms_list, 1).findViewById(R.id.sms_model_sy)).getText()));
        // Only one template is in use: the former default in row 0 goes back to the plain label,
        // and the server flags flip together.
        assertEquals("使用", ((TextView) row(root, R.id.sms_list, 0).findViewById(R.id.sms_model_sy)).getText().toString());
        assertTrue(server.state.smsTemplates.get(1).isDefault);
        assertFalse(server.state.smsTemplates.get(0).isDefault);
    }

    @Test
    public void aWhiteListEntryIsAddedEditedAndDeleted() throws Exception {
        Activity white = AppTestSupport.openRoute("/bsmine/activity/whitename");
        View root = white.getWindow().getDecorView();
        // The seeded list holds one entry, 13900000009.
        AppTestSupport.waitFor(() -> listTexts(root, R.id.rc_list).contains("13900000009"));
        white.findViewById(R.id.btn_add).performClick();
        // The add button switches to a form fragment rather than opening a dialog.
        View form = addForm(white);
        ((EditText) form.findViewById(R.id.tv_wusermobile)).setText("13912345678");
        ((EditText) form.findViewById(R.id.tv_wusername)).setText("李四");
        ((EditText) form.findViewById(R.id.tv_address)).setText("示例路2号");
        form.findViewById(R.id.tv_commit).performClick();
        AppTestSupport.waitForToast("添加成功");
        assertEquals("李四", whiteEntry(server.state, "13912345678").name);
        // The success message is also returned by AppTestSupport.spoken.
        assertEquals("添加成功", AppTestSupport.spoken());
        AppTestSupport.waitFor(() -> listTexts(root, R.id.rc_list).contains("13912345678"));

        // Row 1 is the entry just added; editing opens a BsDialogWhiteEdit over the list.
        row(root, R.id.rc_list, 1).findViewById(R.id.btn_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit instanceof BsDialogWhiteEdit);
        ((EditText) edit.findViewById(cn.sydano.bsbase.R.id.et_white_name)).setText("李先生");
        edit.findViewById(cn.sydano.bsbase.R.id.tv_pop_ok).performClick();
        // Waits for the dialog to close before the toast and the server name are read.
        AppTestSupport.waitFor(() -> !edit.isShowing());
        assertEquals("修改成功", AppTestSupport.latestToastText());
        assertEquals("李先生", whiteEntry(server.state, "13912345678").name);

        row(root, R.id.rc_list, 1).findViewById(R.id.btn_delete).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question instanceof BsDialogShowTxt);
        question.findViewById(cn.sydano.bsbase.R.id.tv_pop_ok).performClick();
        AppTestSupport.waitForToast("删除成功");
        // Back to the one seeded entry.
        assertEquals(1, server.state.whiteList.size());
        AppTestSupport.waitFor(() -> !listTexts(root, R.id.rc_list).contains("13912345678"));
    }

    /** The add form, once the switch to it has run. */
    private static View addForm(Activity white) throws Exception {
        // The form fragment is found by its tag and may not be attached straight after the click,
        // so it is awaited.
        AppTestSupport.waitFor(() -> ((FragmentActivity) white).getSupportFragmentManager().findFragmentByTag("WhiteAddFragment") != null);
        return ((FragmentActivity) white).getSupportFragmentManager().findFragmentByTag("WhiteAddFragment").getView();
    }

    @Test
    public void aPaidTopUpRaisesTheBalanceOnceThePaymentServiceTellsTheBackend() throws Exception {
        installWeChat();
        // The starting balance is 100.00, and the SMS price is shown with three decimals.
        Activity pay = openTopUp("100.00");
        assertEquals("短信费率: ￥0.050/条", text(pay, R.id.tv_sms_price));
        pay.findViewById(R.id.cb_purse_50).performClick();
        // Checking a preset sets the shown amount with two decimals.
        assertEquals("￥50.00", text(pay, R.id.tv_show_money));
        com.xgr.easypay.a_2.payNext();
        pay.findViewById(R.id.tv_recharge_submit).performClick();
        AppTestSupport.waitForToast("支付成功");

        State.TopUp order = server.state.topUps.get(0);
        assertEquals(50, order.amount);
        assertEquals("2", order.channel);
        assertFalse(order.paid); // the app does not tell the backend; the payment service does
        // Plays the payment service's notify for this order number. The backend then adds 50 to
        // the balance of 100, giving 150, and the reopened screen shows 150.00.
        post("pay/notify", "out_trade_no", order.orderNo);
        assertEquals(0, new BigDecimal("150").compareTo(server.state.smsBalance));
        openTopUp("150.00");
    }

    @Test
    public void theMonthsConsumptionIsListedWithItsTotal() throws Exception {
        State.Account a = server.state.account;
        // Resending to deliveries 1 and 2 bills two messages at 0.050 each: 2 × 0.050 = 0.100, the
        // total shown in the title.
        post("app/ajax/reSendSms", "_sydano_userId_", a.userId, "_sydano_web_", a.web, "deliveryIds", "1,2");
        Activity records = openRecords(0);
        assertTrue(records instanceof RecordActivity);
        AppTestSupport.waitFor(() -> "2条，￥0.100".equals(text(records, R.id.tv_title)));
        // The first row's texts, in order: type, count, amount.
        List<String> row = AppTestSupport.texts(row(records.getWindow().getDecorView(), R.id.my_recyclerview, 0));
        assertEquals("短信", row.get(0));
        assertEquals("2条", row.get(1));
        assertEquals("￥0.100", row.get(2));
    }

    @Test
    public void topUpsArePagedAnotherMonthIsPickedAndTheMonthIsMailed() throws Exception {
        // 12 paid top-ups of 10 each give a title of 12 items and 120.000.
        Activity records = openTopUps(12, "12条，￥120.000");
        View root = records.getWindow().getDecorView();
        // Only the first page of 10 rows is shown; load more fetches the remaining 2.
        assertEquals(10, rowCount(root, R.id.my_recyclerview));
        assertTrue(AppTestSupport.texts(row(root, R.id.my_recyclerview, 0)).contains("微信充值"));
        assertTrue(((SmartRefreshLayout) records.findViewById(R.id.sr_layout)).autoLoadMore());
        AppTestSupport.waitFor(() -> rowCount(root, R.id.my_recyclerview) == 12);

        // The address is set both on the server account and in the userInfo2 preference the screen
        // reads.
        server.state.account.email = "shop@example.com";
        SpUtils.putStringPref("User", records, "userInfo2", "{\"email\":\"shop@example.com\"}");
        records.findViewById(cn.sydano.bsbase.R.id.toolbar_rightbutton).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question instanceof CommomDialog);
        assertTrue(AppTestSupport.texts(question.getWindow().getDecorView()).contains("系统将向shop@example.com发送一封邮件"));
        question.findViewById(cn.sydano.bsbase.R.id.tv_dialog_submit).performClick();
        AppTestSupport.waitForToast("已发送至shop@example.com");
        assertEquals(1, server.state.mails.size());
        // One mail was sent, covering all 12 rows of the month.
        assertEquals(12, server.state.mails.get(0).rows);

        records.findViewById(R.id.dateButton).performClick();
        List<NumberPicker> columns = new ArrayList<>();
        // Collects the picker dialog's NumberPickers in view order; the first two are set to their
        // lowest values.
        collectPickers(ShadowDialog.getLatestDialog().getWindow().getDecorView(), columns);
        columns.get(0).setValue(columns.get(0).getMinValue());
        columns.get(1).setValue(columns.get(1).getMinValue());
        // Finds the confirm button by its text.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The chosen month has no top-ups, so the title drops to 0 items and 0.000 and the list
        // empties.
        AppTestSupport.waitFor(() -> "0条，￥0.000".equals(text(records, R.id.tv_title)));
        assertEquals(0, rowCount(root, R.id.my_recyclerview));
        // The lowest month that can be picked is three months before the current one, and the date
        // button shows it as year-month.
        assertEquals(java.time.YearMonth.now().minusMonths(3).toString(), text(records, R.id.dateButton));
    }

    @Test
    public void aPageThatFailedIsAskedForAgainOnTheNextLoadMore() throws Exception {
        // 25 top-ups make three pages: 10, 10 and 5.
        Activity records = openTopUps(25, "25条，￥250.000");
        View root = records.getWindow().getDecorView();
        SmartRefreshLayout layout = (SmartRefreshLayout) records.findViewById(R.id.sr_layout);
        State state = server.state;
        server.state = null; // the stand-in answers HTTP 500 while it has no state
        assertTrue(layout.autoLoadMore());
        // The failed load ends and the list stays at 10 rows.
        AppTestSupport.waitFor(() -> !layout.isLoading());
        server.state = state;
        assertTrue(layout.autoLoadMore());
        // 20 rows show that the next load asked for page 2 again; had the failed page been
        // skipped, it would fetch the last 5 and stop at 15.
        AppTestSupport.waitFor(() -> rowCount(root, R.id.my_recyclerview) == 20);
    }

    /** The top-up records after this many paid top-ups of 10 yuan, once their total is shown. */
    private Activity openTopUps(int count, String total) throws Exception {
        // Seeds before the screen opens, so its first load already sees them.
        for (int i = 0; i < count; i++) {
            paidTopUp(server.state, 10);
        }
        Activity records = openRecords(1);
        // The title gives count and total with three decimals; for example, 12 top-ups of 10 show
        // 12条，￥120.000.
        AppTestSupport.waitFor(() -> total.equals(text(records, R.id.tv_title)));
        return records;
    }

    private static void collectPickers(View view, List<NumberPicker> pickers) {
        // Depth-first, so pickers come in layout order.
        if (view instanceof NumberPicker) {
            pickers.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectPickers(((ViewGroup) view).getChildAt(i), pickers);
            }
        }
    }

    private static void clickText(View view, String text) {
        // Clicks every matching TextView, not only the first; NumberPickers are not entered, so a
        // picker's own text with the same value is never clicked.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    // ---- the rules ----

    @Test
    public void aTypedAmountReplacesThePresetsAndIsOrdered() throws Exception {
        installWeChat();
        Activity pay = openTopUp("100.00");
        ((EditText) pay.findViewById(R.id.et_purse_other_num)).setText("30");
        // Typing an amount clears every preset checkbox and sets the shown amount to 30.00.
        assertEquals("￥30.00", text(pay, R.id.tv_show_money));
        for (int id : new int[]{R.id.cb_purse_50, R.id.cb_purse_100, R.id.cb_purse_200, R.id.cb_purse_500, R.id.cb_purse_1000}) {
            assertFalse(((CheckBox) pay.findViewById(id)).isChecked());
        }
        pay.findViewById(R.id.tv_recharge_submit).performClick();
        // Waits on the order itself, since this path has no toast to wait for.
        AppTestSupport.waitFor(() -> server.state.topUps.size() == 1);
        assertEquals(30, server.state.topUps.get(0).amount);
    }

    @Test
    public void anUnpaidAnswerLeavesTheBalance() throws Exception {
        installAlipay();
        Activity pay = openTopUp("100.00");
        // Selects the other channel, which the order records as channel 1.
        pay.findViewById(R.id.rl_alipay).performClick();
        pay.findViewById(R.id.tv_recharge_submit).performClick();
        AppTestSupport.waitForToast("支付失败");

        State.TopUp order = server.state.topUps.get(0);
        assertEquals("1", order.channel);
        // No amount was picked, and the order carries 100.
        assertEquals(100, order.amount);
        assertFalse(order.paid);
        // The failed payment leaves an unpaid order and the balance still at 100.
        assertEquals(0, new BigDecimal("100").compareTo(server.state.smsBalance));
        openTopUp("100.00");
    }

    @Test
    public void aWhiteListPhoneMustBeAMobileNumber() throws Exception {
        Activity white = AppTestSupport.openRoute("/bsmine/activity/whitename");
        View root = white.getWindow().getDecorView();
        AppTestSupport.waitFor(() -> listTexts(root, R.id.rc_list).contains("13900000009"));

        row(root, R.id.rc_list, 0).findViewById(R.id.btn_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(cn.sydano.bsbase.R.id.et_white_mobile)).setText("23900000009");
        // Eleven digits starting with 2 are rejected.
        edit.findViewById(cn.sydano.bsbase.R.id.tv_pop_ok).performClick();
        assertEquals("联系电话不正确！", AppTestSupport.latestToastText());
        // The dialog stays open after the rejection; it is dismissed by hand so the add form can
        // be tried next.
        assertTrue(edit.isShowing());
        edit.dismiss();

        white.findViewById(R.id.btn_add).performClick();
        View form = addForm(white);
        ((EditText) form.findViewById(R.id.tv_wusermobile)).setText("1391234567");
        // Ten digits are rejected the same way, and the message is also spoken.
        form.findViewById(R.id.tv_commit).performClick();
        assertEquals("联系电话不正确！", AppTestSupport.latestToastText());
        assertEquals("联系电话不正确！", AppTestSupport.spoken());
        // Neither attempt reached the server: the one seeded entry is unchanged.
        assertEquals(1, server.state.whiteList.size());
        assertEquals("13900000009", server.state.whiteList.get(0).mobile);
    }
}
