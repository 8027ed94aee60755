/*
 * Checks base-library helpers directly rather than through the app's screens. It covers link
 * parameter parsing, reading a file size under a German locale, cookie replacement, fragment
 * switching after back and after recreation, and list row highlighting. ListPage and AddPage are
 * empty fragments that only need to differ by class.
 */
package com.selravio.fz;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.sydano.bsbase.adapter.SpinnerItemAdapter;
import cn.sydano.bsbase.http.CookieStore;
import cn.sydano.bsbase.utils.FileBitmapUtils;
import cn.sydano.bsbase.utils.FragmentSwitcher;
import cn.sydano.bsbase.utils.UrlUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The base library's rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {

    public static class ListPage extends Fragment {
    }

    public static class AddPage extends Fragment {
    }

    @Test
    public void linkParametersKeepEveryPairWholeAndAnEmptyValueIsNoCrash() {
        // Plain pairs, split on the ampersand and the equals sign.
        Bundle share = UrlUtils.parseShareParams(null, "rst://rstsocial/share?id=7&sign=ab");
        assertEquals("7", share.getString("id"));
        assertEquals("ab", share.getString("sign"));
        // webUrl must take the rest of the query, ampersands included, so a nested URL is not cut
        // at its own &id=7.
        Bundle first = UrlUtils.parseShareParams(null, "rst://rstsocial/share?webUrl=http://a/b&id=7");
        assertEquals("http://a/b&id=7", first.getString("webUrl"));

        // A trailing equals sign and a key with no equals sign must both map to the empty string,
        // not null or an exception.
        assertEquals("", UrlUtils.parseQueryParams("app://page?id=7&name=").get("name"));
        assertEquals("", UrlUtils.parseQueryParams("app://page?flag").get("flag"));
    }

    @Test
    public void fileSizeIsReadWhereTheLocaleWritesADecimalComma() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        // 1536 zero bytes are 1536 / 1024 = 1.5 KB. Under GERMANY, which writes decimals with a
        // comma, the result must still come back as 1.5.
        Files.write(photo.toPath(), new byte[1536]);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1.5, FileBitmapUtils.getFileSize(photo.getPath(), 2), 0.001);
        } finally {
            // The default locale is process-wide, so it is restored in finally for the tests that
            // follow.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aLaterCookieKeepsTheSessionCookie() {
        CookieStore.setContext(RuntimeEnvironment.getApplication());
        CookieStore.setCookie("JSESSIONID=abc");
        // A cookie with another name must not push out the session cookie.
        CookieStore.setCookie("lang=zh");
        assertTrue(CookieStore.getCookie().contains("JSESSIONID=abc"));
        // Same name: the new value replaces the old one instead of sitting beside it.
        CookieStore.setCookie("JSESSIONID=def");
        assertFalse(CookieStore.getCookie().contains("JSESSIONID=abc"));
    }

    @Test
    public void switcherFollowsBackAndRestoredFragments() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        FragmentSwitcher switcher = new FragmentSwitcher(activity);
        switcher.switchFragment(android.R.id.content, new ListPage(), null);
        switcher.switchFragment(android.R.id.content, new AddPage(), null);
        activity.getSupportFragmentManager().executePendingTransactions();
        // Back pops AddPage, so the switcher must follow what the fragment manager now holds.
        activity.onBackPressed();

        AddPage again = new AddPage();
        // A fresh AddPage after the pop must be added, not skipped as though the popped one were
        // still current.
        switcher.switchFragment(android.R.id.content, again, null);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(again.isAdded());

        // A switcher made anew, as after the screen is recreated, finds the pages already there.
        new FragmentSwitcher(activity).switchFragment(android.R.id.content, new ListPage(), null);
        activity.getSupportFragmentManager().executePendingTransactions();
        // Expects the page tagged ListPage, its simple class name, to be shown again rather than
        // left hidden.
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("ListPage").isHidden());
    }

    @Test
    public void theTappedRowIsHighlightedAfterScrolling() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ArrayList<String> items = new ArrayList<>();
        // 60 rows in a list 400 px tall, so row 50 starts off screen and is bound only after
        // scrolling.
        for (int i = 0; i < 60; i++) {
            items.add("row " + i);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(activity, items);
        // Gives the adapter a click listener for performClick to reach; the listener does nothing.
        adapter.setListener(new SpinnerItemAdapter.OnSpinnerItemClickListener() {
            @Override
            public void onClick(View view, int position) {
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        // The first idle lets the first layout run; the second lets the scroll take effect before
        // position 50 is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(50);
        shadowOf(Looper.getMainLooper()).idle();

        View row = list.findViewHolderForAdapterPosition(50).itemView;
        row.performClick();
        // 0x88 in every channel, alpha included: the tapped row gets a half-transparent grey
        // background.
        assertEquals(Color.argb(0x88, 0x88, 0x88, 0x88), ((ColorDrawable) row.getBackground()).getColor());
    }
}
