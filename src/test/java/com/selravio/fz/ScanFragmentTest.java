/*
 * Checks the length filter of ScanFragment. The fragment is added to a bare FragmentActivity with
 * request code 3 and a callback that records "result/requestCode". Code 128 images are then fed
 * through QRCodeView.setFrameFile: 7 and 20 characters deliver nothing, and the 10-character code
 * arrives tagged /3.
 */
package com.selravio.fz;

import android.support.v4.app.FragmentActivity;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.sydano.bsbase.scan.ScanFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScanFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void onlyCodesOfEightToNineteenCharactersReachThePage() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScanFragment scanFragment = new ScanFragment();
        List<String> delivered = new ArrayList<>();
        scanFragment.setRequestCode(3);
        scanFragment.setScanCallback((result, bitmap, requestCode) -> delivered.add(result + "/" + requestCode));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, scanFragment).commitNow();

        QRCodeView.setFrameFile(AppTestSupport.code128(folder.getRoot(), "1234567"));
        // The wait's condition is always true, so it only lets the scanner see this frame before
        // the next one replaces it.
        AppTestSupport.waitFor(() -> true);
        QRCodeView.setFrameFile(AppTestSupport.code128(folder.getRoot(), "12345678901234567890"));
        AppTestSupport.waitFor(() -> true);
        assertEquals(0, delivered.size());

        QRCodeView.setFrameFile(AppTestSupport.code128(folder.getRoot(), "ZT12345678"));
        AppTestSupport.waitFor(() -> delivered.size() == 1);
        assertEquals("ZT12345678/3", delivered.get(0));
    }
}
