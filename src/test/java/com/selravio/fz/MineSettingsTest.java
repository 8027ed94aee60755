/*
 * Robolectric tests that drive the shop's settings, profile editors, password, partner-courier,
 * scan-code, about and photo screens through their routes. Each test checks both what the screen
 * shows and what changed in the StubServer state. signIn runs before every test: it takes the
 * server from AppTestSupport and stores a signed-in user, so every screen opens as it would for a
 * logged-in shop. List rows only exist after laidOut has measured and laid out the list, so row,
 * profileTexts and openEditor all go through it. An editor started for a result is built by hand
 * from the captured intent, and returnResult later hands its result back to the profile.
 */
package com.selravio.fz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.sydano.bsbase.model.ExpressInfo;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsbase.weight.CommomDialog;
import cn.sydano.bsmine.R;
import cn.sydano.bsmine.activity.AboutActivity;
import cn.sydano.bsmine.activity.EmailActivity;
import cn.sydano.bsmine.activity.ExpressActivity;
import cn.sydano.bsmine.activity.PasswordActivity;
import cn.sydano.bsmine.activity.ScanCodeActivity;
import cn.sydano.bsmine.activity.TimeActivity;
import com.selravio.fz.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineSettingsTest {
    /**
     * The stub server whose state the tests read and change; signIn reassigns it before every
     * test.
     */
    private StubServer server;

    @Before
    public void signIn() {
        server = AppTestSupport.server();
        AppTestSupport.storeUser();
    }

    /** The list laid out on a phone-sized screen, so that its rows exist. */
    private static <T extends ViewGroup> T laidOut(T list) {
        // Exact 1080x1920 specs give the list a fixed size. Without a measure and layout pass a
        // RecyclerView creates no view holders, so findViewHolderForAdapterPosition would return
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = laidOut((RecyclerView) activity.findViewById(listId));
        // Only rows that fit in the laid-out height get a holder, so a position past the screen's
        // rows would make this throw a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> profileTexts(Activity personal) {
        // Gathers the texts of every bound row of the personal list, so a test can check that a
        // value is shown without knowing which row holds it.
        return AppTestSupport.texts(laidOut((RecyclerView) personal.findViewById(R.id.rc_personal)));
    }

    /** The shop profile, once the server's reply is on its rows. */
    private static Activity openProfile() throws Exception {
        Activity personal = AppTestSupport.openRoute("/bsmine/activity/personal");
        // The address text shows up only once the server's reply is bound, so waiting for it keeps
        // later row clicks from landing on an empty list.
        AppTestSupport.waitFor(() -> profileTexts(personal).contains("上海市示例区示例路1号"));
        return personal;
    }

    /** Opens the editor that the profile row starts for a result. */
    private static ShadowActivity.IntentForResult openEditor(Activity personal, int position) {
        // The shadow records the start instead of launching anything, so the caller has to build
        // the editor itself from the returned intent.
        row(personal, R.id.rc_personal, position).performClick();
        return shadowOf(personal).getNextStartedActivityForResult();
    }

    private static void returnResult(Activity personal, ShadowActivity.IntentForResult started, Activity editor) {
        // Passes the editor's result code and intent back as if it had closed. The tests call this
        // only after the editor is finishing, when its result has been set.
        shadowOf(personal).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static String startedClass(Activity activity) {
        // Removes the next start from the shadow's queue, so each call sees a different start, and
        // a call with nothing queued fails on the null intent.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theSettingsRowsOpenTheirScreensAndTheUpdateCheckFindsNone() throws Exception {
        Activity settings = AppTestSupport.openRoute("/bsmine/activity/setting");
        // Two parallel arrays: rows[i] must open screens[i]. For example, row 0 opens
        // ExpressActivity and row 6 opens ScanCodeActivity.
        int[] rows = {0, 3, 4, 6};
        Class<?>[] screens = {ExpressActivity.class, AboutActivity.class, PasswordActivity.class, ScanCodeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            row(settings, R.id.rc_setting, rows[i]).performClick();
            // Each start is consumed right after its click, so the next iteration reads only its
            // own row's start.
            assertEquals(screens[i].getName(), startedClass(settings));
        }
        row(settings, R.id.rc_setting, 1).performClick();
        // Row 1 starts no screen; it only shows this toast, so the check is immediate.
        assertEquals("暂未开放，敬请期待", AppTestSupport.latestToastText());
        row(settings, R.id.rc_setting, 2).performClick();
        // The update check on row 2 replies asynchronously, so the test waits for the toast rather
        // than asserting it at once.
        AppTestSupport.waitFor(() -> "当前已是最新版本".equals(AppTestSupport.latestToastText()));
    }

    @Test
    public void logoutRemembersTheAccountClearsTheUserAndOpensTheLogin() throws Exception {
        Activity settings = AppTestSupport.openRoute("/bsmine/activity/setting");
        settings.findViewById(R.id.tv_logout).performClick();
        // Logout asks first, and nothing is cleared until the dialog's submit button is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommomDialog);
        dialog.findViewById(cn.sydano.bsbase.R.id.tv_dialog_submit).performClick();

        // After the confirmation the account id is kept under last_user, the stored user object is
        // gone, the login screen is started and the settings screen is finishing.
        assertEquals(server.state.account.userId, SpUtils.getStringPref("last_user", settings, "userId"));
        assertNull(SpUtils.getObjectPref("User", settings, "userInfo", User.class));
        assertEquals(LoginActivity.class.getName(), startedClass(settings));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void anEmailSavedFromTheProfileComesBackFromTheServer() throws Exception {
        Activity personal = openProfile();
        ShadowActivity.IntentForResult started = openEditor(personal, 5);
        // Row 5 opens EmailActivity; it is built from the captured intent so that any extras the
        // profile put on it reach the editor.
        Activity editor = Robolectric.buildActivity(EmailActivity.class, started.intent).setup().visible().get();
        EditText input = (EditText) editor.findViewById(R.id.newEmail);
        // A value without "@" is turned down on the screen with a toast, and the server's email is
        // left unchanged.
        input.setText("shop.example.com");
        editor.findViewById(R.id.save).performClick();
        assertEquals("请输入正确的邮箱地址", AppTestSupport.latestToastText());

        input.setText("shop@example.com");
        editor.findViewById(R.id.save).performClick();
        // Saving goes to the server first and the editor finishes only after the reply, so this
        // wait also covers the request.
        AppTestSupport.waitFor(editor::isFinishing);
        assertEquals("shop@example.com", server.state.account.email);
        returnResult(personal, started, editor);
        assertTrue(profileTexts(personal).contains("shop@example.com"));

        // A fresh profile reloads from the server, which shows that the email was stored there and
        // did not only come back in the result intent.
        Activity again = AppTestSupport.openRoute("/bsmine/activity/personal");
        AppTestSupport.waitFor(() -> profileTexts(again).contains("shop@example.com"));
    }

    @Test
    public void theServicePhoneMustHaveElevenDigits() throws Exception {
        Activity personal = openProfile();
        ShadowActivity.IntentForResult started = openEditor(personal, 4);
        // Row 4 opens the same EmailActivity class for the service phone, and the input keeps the
        // newEmail id.
        Activity editor = Robolectric.buildActivity(EmailActivity.class, started.intent).setup().visible().get();
        EditText input = (EditText) editor.findViewById(R.id.newEmail);
        // Seven digits are rejected with a toast. The eleven-digit number below is accepted and
        // stored on the server unchanged.
        input.setText("1391234");
        editor.findViewById(R.id.save).performClick();
        assertEquals("请输入正确的手机号码！", AppTestSupport.latestToastText());

        input.setText("13912345678");
        editor.findViewById(R.id.save).performClick();
        AppTestSupport.waitFor(editor::isFinishing);
        assertEquals("13912345678", server.state.account.servicePhone);
        returnResult(personal, started, editor);
        assertTrue(profileTexts(personal).contains("13912345678"));
    }

    /** Turns the shown time picker's columns to the time and confirms it. */
    private static void pickTime(int hour, int minute) {
        // The picker is the latest dialog, so this must run right after the click that opened it.
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> views = new ArrayList<>();
        collect(content, views);
        List<NumberPicker> columns = new ArrayList<>();
        for (View view : views) {
            if (view instanceof NumberPicker) {
                columns.add((NumberPicker) view);
            }
        }
        // Columns follow collect's pre-order: the first NumberPicker takes the hour and the second
        // the minute.
        columns.get(0).setValue(hour);
        columns.get(1).setValue(minute);
        for (View view : views) {
            // Clicks every TextView whose text equals the confirm label, comparing with
            // contentEquals because getText returns a CharSequence.
            if (view instanceof TextView && "确定".contentEquals(((TextView) view).getText())) {
                view.performClick();
            }
        }
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        // The walk does not go inside a NumberPicker, so the picker's own child views are not
        // collected and are never searched for the confirm label.
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    @Test
    public void openingHoursPickedOnTheClockAreSavedAndShown() throws Exception {
        Activity personal = openProfile();
        // Row 3 opens TimeActivity for the opening hours.
        ShadowActivity.IntentForResult started = openEditor(personal, 3);
        Activity time = Robolectric.buildActivity(TimeActivity.class, started.intent).setup().visible().get();
        time.findViewById(R.id.morning_fill).performClick();
        // Each field opens its own picker, and pickTime works on the latest dialog, so every pick
        // has to follow its own click.
        pickTime(9, 30);
        time.findViewById(R.id.afternoon_fill).performClick();
        pickTime(20, 45);
        time.findViewById(R.id.saveTime).performClick();

        AppTestSupport.waitFor(time::isFinishing);
        // Times are saved zero-padded as HH:mm; for example, hour 9 and minute 30 become "09:30".
        assertEquals("09:30", server.state.account.startTime);
        assertEquals("20:45", server.state.account.endTime);
        returnResult(personal, started, time);
        // The profile row joins the start and end times with " - ".
        assertTrue(profileTexts(personal).contains("09:30 - 20:45"));
    }

    /**
     * Fills the old password and both new-password fields, then taps save. Each call overwrites
     * the text left by the call before.
     */
    private static void changePassword(Activity screen, String old, String new1, String new2) {
        ((EditText) screen.findViewById(R.id.clet_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.clet_new_pwd1)).setText(new1);
        ((EditText) screen.findViewById(R.id.clet_new_pwd2)).setText(new2);
        screen.findViewById(R.id.tv_pwd_save).performClick();
    }

    @Test
    public void aNewPasswordOfSixToTwentyTypedTwiceIsSavedAndTheLoginOpens() throws Exception {
        Activity screen = AppTestSupport.openRoute("/bsmine/activity/password");
        // "abc12" has five characters, one fewer than the minimum of six, so the length check
        // rejects it.
        changePassword(screen, "123456", "abc12", "abc12");
        assertEquals("新密码为6到20位", AppTestSupport.latestToastText());
        changePassword(screen, "123456", "abc123", "abc124");
        assertEquals("两次输入不一样", AppTestSupport.latestToastText());
        // Neither rejected attempt reached the server, so the old password still stands.
        assertEquals("123456", server.state.account.password);

        changePassword(screen, "123456", "abc123", "abc123");
        AppTestSupport.waitFor(() -> "修改成功，请重新登录".equals(AppTestSupport.latestToastText()));
        assertEquals("abc123", server.state.account.password);
        // A successful change clears the stored user and starts the login screen, as logout does.
        assertNull(SpUtils.getObjectPref("User", screen, "userInfo", User.class));
        assertEquals(LoginActivity.class.getName(), startedClass(screen));
    }

    @Test
    public void partnerCompaniesAreSavedAsSwitchedAfterTheQuestionOnBack() throws Exception {
        Activity screen = AppTestSupport.openRoute("/bsmine/activity/express");
        ListView list = (ListView) screen.findViewById(R.id.simpleListView);
        // The five companies arrive from the server asynchronously.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
        View save = screen.findViewById(cn.sydano.bsbase.R.id.toolbar_rightbutton);
        save.performClick();
        // Saving with no switch changed sends nothing and only shows a toast.
        assertEquals("合作快递并没有修改", AppTestSupport.latestToastText());

        // Child 3 of the laid-out list is the row for the company checked on the next line; its
        // switch is then toggled.
        View row = laidOut(list).getChildAt(3);
        assertTrue(AppTestSupport.texts(row).contains("申通快递"));
        row.findViewById(R.id.isw_switch_item).performClick();
        // Going back with an unsaved change raises the question dialog, and confirming it saves
        // the change.
        screen.onBackPressed();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question instanceof CommomDialog && question.isShowing());
        question.findViewById(cn.sydano.bsbase.R.id.tv_dialog_submit).performClick();

        AppTestSupport.waitFor(() -> "保存成功".equals(AppTestSupport.latestToastText()));
        for (State.ExpressCompany company : server.state.expressCompanies) {
            // After the save only the company with id "4" is not a partner; the company name is
            // used as the assertion message.
            assertEquals(company.name, !company.id.equals("4"), company.partner);
        }
    }

    @Test
    public void backWhileNoCompaniesAreListedLeavesWithoutTheQuestion() throws Exception {
        Activity first = AppTestSupport.openRoute("/bsmine/activity/express");
        // The first open loads all five companies before the server's list is emptied.
        AppTestSupport.waitFor(() -> ((ListView) first.findViewById(R.id.simpleListView)).getAdapter().getCount() == 5);
        server.state.expressCompanies.clear();
        Activity screen = AppTestSupport.openRoute("/bsmine/activity/express");
        // The second open has stored the empty reply under expCompanyList once this list is empty,
        // so the screen knows nothing is listed.
        AppTestSupport.waitFor(() -> SpUtils.getListPref("User", screen, "expCompanyList", ExpressInfo.class).isEmpty());

        screen.onBackPressed();
        // With nothing listed, back finishes the screen directly and no question dialog is shown.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theScanCodeTypeIsSavedOnTheServerAndInTheUser() throws Exception {
        Activity screen = AppTestSupport.openRoute("/bsmine/activity/scancode");
        // The zd item starts out selected.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ictv_zd_select).getVisibility());
        screen.findViewById(R.id.ll_si).performClick();

        AppTestSupport.waitFor(() -> screen.findViewById(R.id.ictv_si_select).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.ictv_zd_select).getVisibility());
        assertEquals("1", server.state.account.codeType);
        // The new code type "1" is written both on the server and into the stored user object.
        assertEquals("1", SpUtils.getObjectPref("User", screen, "userInfo", User.class).getCodeType());
    }

    @Test
    public void theAboutPageAndTheScreensNothingOpensShowByTheirRoutes() throws Exception {
        View about = AppTestSupport.openRoute("/bsmine/activity/about").getWindow().getDecorView();
        assertTrue(AppTestSupport.texts(about).contains("版本号 V1.0"));
        // Each pair holds a route and a text its screen must show. The route is passed as the
        // assertion message, so a failure names the screen.
        String[][] screens = {{"/bsmine/activity/feedback", "意见反馈"}, {"/bsmine/activity/mypic", "门店头像"},
                {"/bsmine/activity/phone", "修改手机号"}, {"/bsmine/activity/detailedadd", "详细地址"},
                {"/bsmine/activity/baidulocation", "门店定位"}, {"/bsmine/activity/update", "检查更新"}};
        for (String[] screen : screens) {
            View root = AppTestSupport.openRoute(screen[0]).getWindow().getDecorView();
            assertTrue(screen[0], AppTestSupport.texts(root).contains(screen[1]));
        }
    }

    @Test
    public void aPhotoTakenForTheShopPictureIsShownInPlace() throws Exception {
        Activity screen = AppTestSupport.openRoute("/bsmine/activity/mypic");
        screen.findViewById(R.id.take).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // The take button starts the camera capture action for a result.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // Simulates the camera's reply: RESULT_OK with a 64x64 bitmap in the "data" extra.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ImageView image = (ImageView) screen.findViewById(R.id.UserImage);
        // assertSame shows that the image view holds the very bitmap from the extra.
        assertSame(photo, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }
}
