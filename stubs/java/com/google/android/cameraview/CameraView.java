/*
 * The picture file is static and read under the class lock, so every view sees the same one, and
 * it is read afresh at each start and takePicture; callbacks are iterated over a copy, so one may
 * add another while being told.
 */
package com.google.android.cameraview;

/*
 * Stand-in for google/cameraview's CameraView (com.google.android.cameraview, a sample library
 * that no registry serves). There is no camera here: the picture comes from an image file. A run
 * or a test puts a picture in front of the camera with
 *
 *     CameraView.setPictureFile(new File("waybill.jpg"));
 *
 * start() opens the camera (callbacks get onCameraOpened) and shows that picture as the preview;
 * stop() closes it (onCameraClosed). takePicture() reads the file's bytes as they are (a JPEG) and
 * hands them to every callback's onPictureTaken on the main looper; with no picture set, the frame
 * is a black JPEG of the view's size. As in the library, takePicture() before start() throws.
 * setFlash and setAutoFocus are recorded only.
 */

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    public static final int FLASH_OFF = 0;
    public static final int FLASH_TORCH = 2;

    /**
     * Told when the camera opens or closes and when a picture has been taken.
     */
    public abstract static class Callback {

        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private static File pictureFile;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();
    private final ImageView preview;
    private boolean opened;
    private int flash = FLASH_OFF;
    private boolean autoFocus;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts a picture in front of the camera (null takes it away).
     */
    public static synchronized void setPictureFile(File file) {
        pictureFile = file;
    }

    private static synchronized File currentPicture() {
        return pictureFile;
    }

    public void addCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void start() {
        opened = true;
        File file = currentPicture();
        byte[] data = file == null ? null : readFile(file);
        preview.setImageBitmap(data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length));
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraOpened(this);
        }
    }

    public void stop() {
        if (!opened) {
            return;
        }
        opened = false;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraClosed(this);
        }
    }

    public boolean isCameraOpened() {
        return opened;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void takePicture() {
        if (!opened) {
            throw new IllegalStateException("Camera is not ready. Call start() before takePicture().");
        }
        File file = currentPicture();
        byte[] read = file == null ? null : readFile(file);
        final byte[] data = read != null ? read : blackFrame();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onPictureTaken(CameraView.this, data);
                }
            }
        });
    }

    /**
     * The file's bytes, or null when it cannot be read.
     */
    private static byte[] readFile(File file) {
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
        return bytes.toByteArray();
    }

    /**
     * What the camera sees with nothing in front of it: a black JPEG of the view's size.
     */
    private byte[] blackFrame() {
        // A view not laid out yet has size 0 and gets a 640 by 480 frame; the library instead
        // delivers the JPEG its camera captured.
        int width = getWidth() > 0 ? getWidth() : 640;
        int height = getHeight() > 0 ? getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.BLACK);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
