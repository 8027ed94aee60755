/*
 * Robolectric tests of the photo inbound screen and of two recognizer parts called directly. The
 * screen tests type a waybill "YT1" and phone end "0001", press the shutter with a volume-up key,
 * and read both fields back. The model tests fill one shared input buffer twice with
 * CtpnModel.fillInputBuffer and hand TextLineGrouper three overlapping boxes. Every test starts
 * with a stored user and company list.
 */
package net.garrirel.worksheetrecognizer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sydano.bsbase.core.ActivityStack;
import cn.sydano.bsbase.utils.FileUtils;
import cn.sydano.bsbase.utils.SpUtils;
import cn.sydano.bsindex.activity.FZOcrWarehousingActivity;
import cn.sydano.bsindex.activity.OcrActivity;

import com.selravio.fz.AppTestSupport;
import com.selravio.fz.HostActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo inbound screens' camera and the waybill recognizer's own steps, called as the
 * recognizer calls them (its text detector's input and line grouping, sized 1248x208).
 */
@RunWith(RobolectricTestRunner.class)
public class RecognizerTest {

    @Before
    public void signIn() {
        AppTestSupport.server();
        AppTestSupport.storeUser();
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "userExpCompanyList",
                "[{\"expId\":1,\"expName\":\"中通快递\"},{\"expId\":2,\"expName\":\"圆通速递\"}]");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The photo inbound screen with a waybill and phone end typed. */
    private static ActivityController<FZOcrWarehousingActivity> typedPhotoScreen() throws Exception {
        ActivityController<FZOcrWarehousingActivity> screen = Robolectric.buildActivity(FZOcrWarehousingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FZOcrWarehousingActivity.class));
        View root = screen.setup().visible().get().getWindow().getDecorView();
        // Typing waits until the shelf name is shown, so the fields are filled after the screen's
        // own start-up has run.
        AppTestSupport.waitFor(() -> !text(root, cn.sydano.bsindex.R.id.tv_in_shelf_name).isEmpty());
        ((EditText) root.findViewById(cn.sydano.bsindex.R.id.clet_order_in_expcode)).setText("YT1");
        ((EditText) root.findViewById(cn.sydano.bsindex.R.id.clet_order_in_userphone2)).setText("0001");
        return screen;
    }

    private static void pressShutter(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    }

    private static String typed(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Both fields are joined, giving "YT10001" while the typed values stand and "" once both
        // are cleared.
        return text(root, cn.sydano.bsindex.R.id.clet_order_in_expcode) + text(root, cn.sydano.bsindex.R.id.clet_order_in_userphone2);
    }

    @Test
    public void afterTheOtherPhotoScreenClosesTheShutterAnswersOnThisScreen() throws Exception {
        ActivityController<FZOcrWarehousingActivity> first = typedPhotoScreen();
        first.pause();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The other photo screen is opened by its route from a plain host. The recorded intent
        // then builds OcrActivity, which runs its whole life while the first screen is paused.
        ActivityStack.getInstance().openFragment(host, "/bsindex/activity/ocr", null, -1);
        ActivityController<OcrActivity> other = Robolectric.buildActivity(OcrActivity.class, shadowOf(host).getNextStartedActivity());
        other.setup().visible();
        other.pause().stop().destroy();
        // The first screen resumes only after the other is destroyed, and its shutter must still
        // reach its own recognizer.
        first.resume();

        pressShutter(first.get());
        AppTestSupport.waitForToast("面单号和手机号识别失败");
        // A failed recognition shows its toast and empties both fields.
        assertEquals("", typed(first.get()));
        first.pause().stop().destroy();
    }

    @Test
    public void aPictureThatCannotBeSavedIsNotRecognised() throws Exception {
        ActivityController<FZOcrWarehousingActivity> screen = typedPhotoScreen();
        // the camera's picture file cannot be written: a folder holds its name
        File picture = new File(FileUtils.getStorageDir(), "pic_ocr.jpg");
        picture.delete();
        picture.mkdirs();
        int toasts = ShadowToast.shownToastCount();

        pressShutter(screen.get());
        // No event marks that nothing happened, so the main looper is idled every 20 ms for a
        // fixed two seconds to let any posted result run before the checks.
        long end = System.currentTimeMillis() + 2_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
        // No new toast appeared and the typed values still stand, so no recognition result was
        // applied.
        assertEquals("YT10001", typed(screen.get()));
        screen.pause().stop().destroy();
    }

    @Test
    public void aLineShorterThanTheInputLeavesNothingOfTheEarlierImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CtpnModel model = new CtpnModel(activity, R.raw.ctpn);
        int w = 1248;
        int h = 208;
        int[] intValues = new int[w * h];
        // There are three 4-byte floats per pixel, so 1248 x 208 x 12 = 3,115,008 bytes.
        ByteBuffer imgData = ByteBuffer.allocateDirect(w * h * 3 * 4);
        imgData.order(ByteOrder.nativeOrder());
        Bitmap earlier = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        earlier.eraseColor(Color.WHITE);
        // The full-height image fills the buffer over every row, so stale values would remain
        // below a shorter image's rows if they were skipped.
        model.fillInputBuffer(earlier, w, h, intValues, imgData, false);

        Bitmap line = Bitmap.createBitmap(w, 100, Bitmap.Config.ARGB_8888);
        line.eraseColor(Color.WHITE);
        model.fillInputBuffer(line, w, h, intValues, imgData, false);
        // The rows past the 100 drawn start at float 1248 x 100 x 3 = 374,400 and run to 778,752,
        // each read at byte offset i x 4.
        for (int i = w * 100 * 3; i < w * h * 3; i++) {
            assertEquals("value " + i, 0f, imgData.getFloat(i * 4), 0f);
        }
    }

    @Test
    public void aBoxStartingJustLeftOfTheImageJoinsItsLine() {
        // These are three boxes on the same rows, chained by overlaps, with the first starting 1.5
        // left of the image. The one expected line is their union, -1.5 to 40, clipped to 0 to 40.
        RectF[] boxes = {new RectF(-1.5f, 50, 20, 80), new RectF(10, 50, 30, 80), new RectF(20, 50, 40, 80)};
        float[] scores = new float[300];
        scores[0] = 0.9f;
        scores[1] = 0.8f;
        scores[2] = 0.7f;

        assertEquals(Collections.singletonList(new RectF(0, 50, 40, 80)),
                new TextLineGrouper(boxes, scores, 1248, 208).mergeLines());
    }
}
