package com.selravio.fz;

import android.support.v4.app.Fragment;
import android.view.View;

import cn.sydano.bsbase.core.ActivityStack;
import cn.sydano.bsbase.model.UserInfo;
import cn.sydano.bsbase.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

    @Before
    public void signIn() {
        AppTestSupport.server();
        AppTestSupport.storeUser();
    }

    @Test
    public void theMineHeaderShowsTheShopFromTheServer() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().visible().get();
        Fragment mine = ActivityStack.getInstance().openFragment(host, "/bsmine/fragment/mine", null, -1);
        host.show(mine);
        View root = mine.getView();
        AppTestSupport.waitFor(() -> AppTestSupport.texts(root).contains("示例驿站"));
        assertTrue(AppTestSupport.texts(root).contains("☎ 021-62000000"));
        assertTrue(AppTestSupport.texts(root).contains("◷ 08:00 - 21:00"));
        assertEquals("021-62000000", SpUtils.getObjectPref("User", host, "userInfo2", UserInfo.class).getTakeExpressPhone());
    }
}
