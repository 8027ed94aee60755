package cn.bingoogolapple.qrcode.core;

/*
 * Stand-in for the BGAQRCode-Android scanner (cn.bingoogolapple.qrcode, not served): its
 * QRCodeView base, with the delegate QRCodeView.Delegate.
 *
 * There is no camera here: the preview takes its frame from an image file. A run or a test puts a
 * picture in front of the camera with
 *
 *     QRCodeView.setFrameFile(new File("code128.png"));
 *
 * While the camera is started (startCamera()) and spotting is on (startSpot() or
 * startSpotAndShowRect()), the view reads that picture (BitmapFactory) and decodes it with zxing;
 * on the main looper it then calls the delegate's onScanQRCodeSuccess(text, bitmap) once. The
 * frame is used up by that, so a stopped and restarted scanner does not read the same picture
 * again. A picture that holds no code delivers nothing. A very dark picture is also reported
 * through the delegate's onCameraAmbientBrightnessChanged(true) (a bright one after it with false).
 *
 * The torch (openFlashlight()/closeFlashlight()) is recorded only; changeToScanBarcodeStyle()
 * makes the scan box wide and low.
 */

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class QRCodeView extends FrameLayout {

    /**
     * The scanner's delegate.
     */
    public interface Delegate {
        /**
         * A code was read: its text and the picture it was read from.
         */
        void onScanQRCodeSuccess(String result, Bitmap bitmap);

        /**
         * The surroundings turned dark (true) or bright again (false).
         */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        /**
         * The camera could not be opened.
         */
        void onScanQRCodeOpenCameraError();
    }

    /**
     * Mean luma (0-255) below which a frame counts as dark.
     */
    private static final int DARK_LUMA = 40;

    private static final Set<QRCodeView> VIEWS = Collections.newSetFromMap(new WeakHashMap<QRCodeView, Boolean>());
    private static File frameFile;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private boolean cameraOn;
    private boolean spotting;
    private boolean torchOn;
    private boolean dark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(32, 32, 32));
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setTipText("将条码放入框内，即可自动扫描");
        addView(scanBoxView, boxParams(260, 260));
        synchronized (QRCodeView.class) {
            VIEWS.add(this);
        }
    }

    /**
     * Puts a picture in front of the camera (null takes it away). Scanners that are spotting look
     * at it at once.
     */
    public static void setFrameFile(File file) {
        List<QRCodeView> views;
        synchronized (QRCodeView.class) {
            frameFile = file;
            views = new ArrayList<>(VIEWS);
        }
        for (QRCodeView view : views) {
            view.postSpot();
        }
    }

    private static synchronized File currentFrame() {
        return frameFile;
    }

    private static synchronized void consumeFrame(File file) {
        if (frameFile == file) {
            frameFile = null;
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /**
     * Starts the camera.
     */
    public void startCamera() {
        // This only sets a flag and posts a look at the frame file. No device camera is opened, so
        // onScanQRCodeOpenCameraError is never called here, unlike the library, which opens the
        // camera and reports a failure to open it.
        cameraOn = true;
        postSpot();
    }

    /**
     * Stops the camera, and spotting with it.
     */
    public void stopCamera() {
        cameraOn = false;
        spotting = false;
    }

    /**
     * Starts spotting: the current frame is decoded. As in the library's startSpot, the camera is
     * started first.
     */
    public void startSpot() {
        cameraOn = true;
        spotting = true;
        postSpot();
    }

    /**
     * Starts spotting and shows the scan box.
     */
    public void startSpotAndShowRect() {
        GradientDrawable box = new GradientDrawable();
        box.setStroke(Math.round(2 * getResources().getDisplayMetrics().density), Color.GREEN);
        scanBoxView.setBackground(box);
        startSpot();
    }

    /**
     * Torch on.
     */
    public void openFlashlight() {
        // This is only recorded in a field that nothing reads, whereas the library switches the
        // camera's flash on.
        torchOn = true;
    }

    /**
     * Torch off.
     */
    public void closeFlashlight() {
        torchOn = false;
    }

    /**
     * Destroys the scanner: the camera stops and the delegate is let go.
     */
    public void onDestroy() {
        stopCamera();
        delegate = null;
        mainHandler.removeCallbacksAndMessages(null);
        synchronized (QRCodeView.class) {
            VIEWS.remove(this);
        }
    }

    /**
     * Barcode style: a wide, low scan box.
     */
    public void changeToScanBarcodeStyle() {
        scanBoxView.setLayoutParams(boxParams(300, 120));
    }

    private LayoutParams boxParams(int widthDp, int heightDp) {
        float density = getResources().getDisplayMetrics().density;
        return new LayoutParams(Math.round(widthDp * density), Math.round(heightDp * density), Gravity.CENTER);
    }

    private void postSpot() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                spot();
            }
        });
    }

    /**
     * Looks at the current frame once. Runs on the main looper.
     */
    private void spot() {
        // The frame is the picture set by setFrameFile, not a camera preview frame as in the
        // library, and with none set nothing is seen.
        File file = currentFrame();
        if (!cameraOn || !spotting || delegate == null || file == null) {
            return;
        }
        Bitmap bitmap = readFrame(file);
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        reportBrightness(pixels);
        String text = decode(pixels, width, height);
        if (text == null || delegate == null || !spotting) {
            return;
        }
        consumeFrame(file);
        spotting = false;
        delegate.onScanQRCodeSuccess(text, bitmap);
    }

    /**
     * Reads the picture's bytes and decodes them (decodeByteArray needs no file descriptor, which
     * keeps it working on the JVM host too). Null when the file cannot be read or decoded.
     */
    private static Bitmap readFrame(File file) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException readFailed) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
    }

    private void reportBrightness(int[] pixels) {
        if (pixels.length == 0) {
            return;
        }
        long sum = 0;
        for (int pixel : pixels) {
            sum += (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        }
        boolean nowDark = sum / pixels.length < DARK_LUMA;
        if (nowDark != dark) {
            dark = nowDark;
            delegate.onCameraAmbientBrightnessChanged(nowDark);
        }
    }

    private static String decode(int[] pixels, int width, int height) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (NotFoundException notFound) {
            return null;
        }
    }
}
