/*
 * Robolectric tests of the first screen the app launches. With no stored user it is LoginActivity.
 * A refused password must leave that screen open with nothing under "userInfo". The accepted
 * password must finish the screen, start MainTabActivity, and store the user plus a true "login"
 * flag in the "User" preferences. With a user already stored, the launched activity finishes at
 * once and goes straight to MainTabActivity.
 */
package com.selravio.fz;

import android.app.Activity;
import android.widget.EditText;

import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.SpUtils;

import com.selravio.fz.activity.LoginActivity;
import com.selravio.fz.activity.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void loginRefusesAWrongPasswordThenStoresTheUser() throws Exception {
        Activity activity = AppTestSupport.launch();
        assertTrue(activity instanceof LoginActivity);

        ((EditText) activity.findViewById(R.id.et_login_account)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.et_login_password)).setText("wrong");
        activity.findViewById(R.id.btn_login).performClick();
        // The refusal is judged by its toast, and the checks below run only once the toast has
        // shown, so they see the state after the reply is handled.
        AppTestSupport.waitFor(() -> "账号或密码错误".equals(AppTestSupport.latestToastText()));
        assertFalse(activity.isFinishing());
        assertNull(SpUtils.getObjectPref("User", activity, "userInfo", User.class));

        ((EditText) activity.findViewById(R.id.et_login_password)).setText("123456");
        activity.findViewById(R.id.btn_login).performClick();
        // Success is judged by the login screen finishing, and the next activity and the stored
        // user are read only after that.
        AppTestSupport.waitFor(activity::isFinishing);
        assertEquals(MainTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        User user = SpUtils.getObjectPref("User", activity, "userInfo", User.class);
        // The stored id is the account typed above.
        assertEquals("13800000000", user.get_sydano_userId_());
        assertTrue(SpUtils.getBooleanPref("User", activity, "login"));
    }

    @Test
    public void aStoredUserGoesStraightOn() throws Exception {
        // This is written before launch so the start-up check finds a user. Only the id is stored,
        // under the same key the getter in the first test reads back.
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "userInfo", "{\"_sydano_userId_\":\"10001\"}");
        Activity activity = AppTestSupport.launch();
        assertTrue(activity.isFinishing());
        assertEquals(MainTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
