/*
 * Camera screen that captures a picture for OCR and hands the saved file's path to a listener.
 * initViews finds the camera, shutter button and torch toggle and registers the camera callback.
 * onResume starts the camera and onPause stops it. Each picture's bytes are written on a lazily
 * created background thread to a fixed file, then the path goes to the callback set with
 * setOcrListener. The background looper is shut down in onDestroy.
 */
package cn.dalviza.ocr;

import android.app.Activity;
import android.databinding.ViewDataBinding;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.sydano.bsbase.core.NavFragment;
import cn.sydano.bsbase.utils.FileUtils;
import cn.sydano.bsbase.weight.iconfont.IconTextView;

import com.google.android.cameraview.CameraView;
import com.garrirel.wsreco.R;
import com.garrirel.wsreco.callback.OcrResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class OcrCameraFragment extends NavFragment {
    private CameraView camera;
    /**
     * Invoked from the background handler thread, not the main thread, and only after a successful
     * write.
     */
    private OcrResultCallback ocrListener;

    private Activity activity;
    private View rootView;
    private IconTextView torchButton;
    private RelativeLayout recognizeView;
    /**
     * Created on first use by getBackgroundHandler and cleared in onDestroy.
     */
    private Handler backgroundHandler;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_camera;
    }

    @Override
    public void initViews() {
        rootView = getView();
        activity = getActivity();
        camera = rootView.findViewById(R.id.camera);
        Button ocrButton = rootView.findViewById(R.id.btn_ocr);
        torchButton = rootView.findViewById(R.id.ictv_ocr_turn);
        recognizeView = rootView.findViewById(R.id.view_recf);
        // The torch state is tracked only by which glyph the button shows, and it starts as off.
        torchButton.setText(R.string.iconfont_torch_off);
        if (camera != null) {
            camera.addCallback(cameraCallback);
        }
        ocrButton.setOnClickListener(clickListener);
        torchButton.setOnClickListener(clickListener);
    }
    /**
     * The picture arrives asynchronously in cameraCallback.onPictureTaken, not as a return value.
     */
    public void takePicture(){
        camera.takePicture();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_ocr) {
                // Presses are ignored until the camera has opened.
                if (camera != null && camera.isCameraOpened()) {
                    camera.takePicture();
                }
            } else if (v == torchButton) {//闪光灯开关
                // A throwaway view is used just to get the "off" glyph text for comparison. If the
                // button shows it, the torch is switched on and the glyph changes to on; otherwise
                // the torch is switched off.
                IconTextView torchOffGlyph = new IconTextView(activity);
                torchOffGlyph.setText(R.string.iconfont_torch_off);
                if (torchButton.getText().equals(torchOffGlyph.getText())) {
                    camera.setFlash(CameraView.FLASH_TORCH);
                    torchButton.setText(R.string.iconfont_torch_on);
                } else {
                    camera.setFlash(CameraView.FLASH_OFF);
                    torchButton.setText(R.string.iconfont_torch_off);
                }
            }
        }
    };
    private CameraView.Callback cameraCallback = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
            Log.d(tag, "onCameraOpened");
            // Autofocus is enabled again each time the camera opens.
            cameraView.setAutoFocus(true);
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Log.d(tag, "onCameraClosed");
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            Log.d(tag, "onPictureTaken " + data.length);
            // File writing is moved off the callback's thread onto the single background thread,
            // so captures are saved one at a time in order.
            getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The same file name is used for every capture, so each new picture overwrites
                    // the previous one.
                    File file = new File(FileUtils.getStorageDir(), "pic_ocr.jpg");
                    OutputStream os = null;
                    try {
                        os = new FileOutputStream(file);
                        os.write(data);
                        os.close();
                        // Only a fully written picture is handed on.
                        if (ocrListener != null) {
                            ocrListener.onResult(file.getAbsolutePath());
                        }
                    } catch (IOException e) {
                        // On a write failure only a warning is logged and the listener is not
                        // called.
                        Log.w(tag, "Cannot write to " + file, e);
                    } finally {
                        // Closes the stream if an exception was thrown before the close inside the
                        // try.
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                // Ignore
                            }
                        }
                    }
                }
            });
        }

    };

    /**
     * The first call starts a thread named "background"; later calls reuse its handler until
     * onDestroy clears it.
     */
    private Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }

    public OcrCameraFragment() {
    }

    public void setOcrListener(OcrResultCallback ocrListener) {
        this.ocrListener = ocrListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera != null) {
            camera.start();
        }
    }

    @Override
    public void onPause() {
        if (camera != null) {
            // The camera is stopped before super.onPause so it is released while the fragment is
            // still in a resumed state.
            camera.stop();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (backgroundHandler != null) {
            // On API 18 and later quitSafely lets messages already due run first, so saves that
            // were posted still finish. The older quit discards anything still queued.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                backgroundHandler.getLooper().quitSafely();
            } else {
                backgroundHandler.getLooper().quit();
            }
            // Nulling the field means a later capture would start a new thread rather than post to
            // a dead looper.
            backgroundHandler = null;
        }
    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup container) {
        // No data binding is used; views are looked up by id in initViews.
        return null;
    }
    @Override
    public void loadData() {

    }
    @Override
    public void initListeners() {

    }
}
