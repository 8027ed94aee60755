/*
 * Checks the full-screen scanner end to end. A static callback is registered and a Code 128 image
 * of a known text is set as the frame source. The caller's start request is then replayed as a
 * real activity, so the decoded text and the request code come back through the callback.
 */
package com.selravio.fz;

import android.app.Activity;
import android.content.Intent;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.dalviza.zbar.scan.FullScreenScanActivity;
import cn.sydano.bsbase.core.BaseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullScreenScanTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aScannedCodeReachesTheCallerWithItsRequestCode() throws Exception {
        BaseActivity caller = (BaseActivity) AppTestSupport.launch();
        // One-element arrays, because the lambda may capture only effectively final locals but
        // must hand both values out.
        final String[] scanned = new String[1];
        final int[] requestCode = new int[1];
        FullScreenScanActivity.setScanCallback((result, bitmap, code) -> {
            scanned[0] = result;
            requestCode[0] = code;
        });
        // The image is written under the rule's folder, which JUnit deletes after the test.
        QRCodeView.setFrameFile(AppTestSupport.code128(folder.getRoot(), "YT4419987766123"));

        caller.startFullScreenScan(caller, 8);
        Intent started = shadowOf(caller).getNextStartedActivity();
        Activity scanner = Robolectric.buildActivity(FullScreenScanActivity.class, started).setup().get();
        AppTestSupport.waitFor(() -> scanned[0] != null);

        assertEquals("YT4419987766123", scanned[0]);
        // 8 is the code passed to startFullScreenScan, so it has to travel through the intent to
        // the callback unchanged.
        assertEquals(8, requestCode[0]);
        assertTrue(scanner.isFinishing());
    }
}
