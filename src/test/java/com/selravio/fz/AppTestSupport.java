/*
 * Static helpers shared by the Robolectric tests. server() keeps one StubServer for the whole JVM
 * and resets it on each call. storeUser and storeParcel seed the stored user and the server state,
 * and launch, openRoute and mainTab bring screens up through the app's own intents. waitFor, the
 * toast and speech readers and texts then observe the result. Replies arrive on other threads and
 * are posted to the main looper, so tests wait with waitFor rather than idling once. storeParcel
 * reads the static field directly, so server() must have run first.
 */
package com.selravio.fz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sydano.bsbase.core.ActivityStack;
import cn.sydano.bsbase.core.ApiHost;
import cn.sydano.bsbase.utils.SpUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the run share: the backend stand-in, the app's start from the manifest's
 * launcher, waiting for replies, and reading what is on screen.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Set on the first server() call and never cleared, so every test in the JVM uses the same
     * instance and port.
     */
    private static StubServer server;

    /**
     * The stand-in on a free port in its seeded state, with the app's setting pointed at it;
     * started once, since the app keeps its services (and their address) for the whole run.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            // Port 0 lets the system choose a free port, and baseUrl carries that port into the
            // app's setting.
            server = StubServer.start(0);
            System.setProperty(ApiHost.BASE_URL_SETTING, server.baseUrl());
        }
        // Runs on every call, the first included, so each test starts from the seeded state
        // whatever earlier tests changed.
        server.reset();
        return server;
    }

    /** Stores the stand-in's shop account where the login screen stores the user. */
    public static void storeUser() {
        // Goes through server(), which resets the state before the account is read. The three
        // fields go into the userInfo preference of the User file as a JSON string.
        State.Account account = server().state.account;
        SpUtils.putStringPref("User", RuntimeEnvironment.getApplication(), "userInfo", String.format(
                "{\"_sydano_userId_\":\"%s\",\"_sydano_web_\":\"%s\",\"codeType\":\"%s\"}",
                account.userId, account.web, account.codeType));
    }

    /** The activity the manifest names as launcher, created, started, resumed and shown. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the MAIN/LAUNCHER activity from the manifest; with none declared this returns
        // null and the next line throws NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent);
        // setup drives the activity from create to resumed; visible attaches the window so its
        // views are laid out and can be drawn.
        return controller.setup().visible().get();
    }

    /** A parcel in the stand-in's store under express company 1, on the shelf its pickup code names. */
    public static State.Parcel storeParcel(String waybill, String phone, String pickupCode, LocalDateTime storedAt) {
        State.Parcel parcel = new State.Parcel();
        // Post-increment: the parcel takes the counter's current value and the counter moves on by
        // one.
        parcel.id = server.state.nextParcelId++;
        parcel.waybill = waybill;
        parcel.phone = phone;
        parcel.pickupCode = pickupCode;
        parcel.expressId = "1";
        // The shelf is the text before the first hyphen, so A-4-100 gives A; a code without a
        // hyphen becomes its own shelf.
        parcel.shelf = pickupCode.split("-")[0];
        // Both timestamps start equal; tests move statusAt later to record a status change.
        parcel.storedAt = parcel.statusAt = storedAt;
        server.state.parcels.add(parcel);
        return parcel;
    }

    /** Opens the screen at the route path from a screen of the app, as the app opens it. */
    public static Activity openRoute(String path) throws ClassNotFoundException {
        // A bare HostActivity serves as the caller so openFragment starts an activity the way a
        // screen does. Robolectric records that intent instead of launching it.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        ActivityStack.getInstance().openFragment(host, path, null, -1);
        // Takes the recorded intent and builds its component as a real activity, passing the
        // intent on so its extras reach the screen.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().visible().get();
    }

    /** The main tab screen, opened as the login opens it, on its tab (0 home, 1 notices, 2 mine). */
    public static Activity mainTab(int tab) throws ClassNotFoundException {
        // The tab is chosen by clicking the bottom bar's child at that index, so 1 clicks the
        // second child.
        Activity main = openRoute("/bsapp/activity/maintab");
        ((ViewGroup) main.findViewById(R.id.bs_bottomBar)).getChildAt(tab).performClick();
        return main;
    }

    /** Runs the main looper until the condition holds (replies come on other threads), 20 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline 20 000 ms ahead.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Idling first runs the runnables that worker threads posted, such as HTTP replies, so
            // a result already queued is seen on this pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Gives background threads time to finish and post before the next pass.
            Thread.sleep(20);
        }
    }

    /** The text of the newest toast (ToastUtils' toasts carry their own view, plain ones a text). */
    public static String latestToastText() {
        Toast toast = ShadowToast.getLatestToast();
        // With no toast, or a plain one, the shadow's recorded text is used; a toast with its own
        // view is read from its toast_text view.
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(cn.sydano.bsbase.R.id.toast_text)).getText().toString();
    }

    public static void waitForToast(String text) throws Exception {
        // Exact equality, so it keeps waiting while an older toast with other text is still the
        // newest.
        waitFor(() -> text.equals(latestToastText()));
    }

    /** Types the waybill and the phone (first seven, last four) on a scan-in screen and submits. */
    public static void submitParcel(View root, String waybill, String phone) throws InterruptedException {
        ((EditText) root.findViewById(cn.sydano.bsindex.R.id.clet_order_in_expcode)).setText(waybill);
        ((EditText) root.findViewById(cn.sydano.bsindex.R.id.clet_order_in_userphone1)).setText(phone.substring(0, 7));
        ((EditText) root.findViewById(cn.sydano.bsindex.R.id.clet_order_in_userphone2)).setText(phone.substring(7));
        // The phone is split before this wait: 13911110077 becomes 1391111 and 0077, and a phone
        // shorter than seven characters would already have thrown in substring.
        Thread.sleep(1000); // the photo scan-in drops a second tap within a second
        root.findViewById(cn.sydano.bsindex.R.id.tv_order_in_submit).performClick();
    }

    /** The text the app spoke last (null before it spoke), once the speech engine is up. */
    public static String spoken() {
        // Robolectric remembers the last engine created; null means the app has not set up speech.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (engine == null) {
            return null;
        }
        ShadowTextToSpeech speech = shadowOf(engine);
        // The shadow does not call the init listener by itself, so onInit is fired with SUCCESS on
        // every call before the last spoken text is read.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return speech.getLastSpokenText();
    }

    /** The texts of the visible text views under the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // An INVISIBLE or GONE view cuts off its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field adds its hint instead, so placeholders count as text; a view with
            // neither adds nothing.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        // Depth-first, in child order, with a parent before its children, so the list follows the
        // view tree rather than screen position.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** A PNG file in the folder with the text as a Code 128 barcode, for the camera stand-in. */
    public static File code128(File folder, String text) throws Exception {
        // ZXing makes the matrix at least 400 by 120; the loop copies it pixel by pixel, black for
        // set bits and white otherwise.
        BitMatrix matrix = new Code128Writer().encode(text, BarcodeFormat.CODE_128, 400, 120);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Named after the text, so encoding the same text twice into one folder overwrites the
        // earlier file.
        File file = new File(folder, text + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A window that was never laid out has zero size, and createBitmap rejects zero; max keeps
        // it at least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target or any other missing parent; the result is ignored, so a failure shows up
        // when the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
