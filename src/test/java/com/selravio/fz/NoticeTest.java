package com.selravio.fz;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.main.NoticeFragment;
import cn.sydano.bsbase.core.ActivityStack;

import com.qmuiteam.qmui.widget.QMUITabSegment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private StubServer server;

    @Before
    public void signIn() {
        server = AppTestSupport.server();
        AppTestSupport.storeUser();
    }

    /** The notice tab, opened by its route and shown as the main tab screen shows it. */
    private View openSentList() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Fragment notice = ActivityStack.getInstance().openFragment(host, "/bsnotice/fragment/notice", null, -1);
        assertTrue(notice instanceof NoticeFragment);
        host.show(notice);
        View root = host.getWindow().getDecorView();
        AppTestSupport.waitFor(() -> rows(root).getAdapter().getItemCount() > 0);
        return root;
    }

    private static RecyclerView rows(View root) {
        return (RecyclerView) root.findViewById(cn.sydano.notice.R.id.rc_no_notification);
    }

    @Test
    public void theSentListShowsTodaysNoticesAndFiltersByTab() throws Exception {
        View root = openSentList();
        QMUITabSegment tabs = (QMUITabSegment) root.findViewById(cn.sydano.notice.R.id.qt_notice_tab);
        assertEquals("已通知(1)", tabs.getTab(0).getText().toString());
        assertEquals("成功(1)", tabs.getTab(1).getText().toString());
        assertTrue(AppTestSupport.texts(rows(root)).contains("773000000004"));

        Thread.sleep(1000);
        tabs.getChildAt(2).performClick();
        AppTestSupport.waitFor(() -> root.findViewById(cn.sydano.notice.R.id.rl_no_notify_empty).getVisibility() == View.VISIBLE);
    }
}
