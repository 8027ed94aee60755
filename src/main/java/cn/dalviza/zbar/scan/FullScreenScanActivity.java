/*
 * Builds its layout in code: a full-screen ZBarView with a back text pinned to the top-start
 * corner over it. Reads arrive through the QRCodeView.Delegate methods while the camera runs from
 * onStart to onStop. Both ways out, a read or a back press, go through answer to reach the static
 * callback, so setScanCallback must be called before start.
 */
package cn.dalviza.zbar.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;
import cn.dalviza.zbar.core.ScanResultListener;
import cn.dalviza.zbar.util.ScanLog;

/**
 * Full-screen barcode scanner. The code read goes to the callback given to setScanCallback,
 * together with the request code given to start; then the screen closes. Leaving it with the back
 * control hands a blank result instead (the callers take a blank result as a cancelled scan).
 */
public class FullScreenScanActivity extends AppCompatActivity implements QRCodeView.Delegate {
    /**
     * Intent key under which start passes the request code; onCreate reads it back and uses -1
     * when it is absent.
     */
    private static final String EXTRA_REQUEST_CODE = "requestCode";
    /**
     * Added to the scan box tip while it is dark and removed when light returns; the leading
     * newline puts it on a line of its own.
     */
    private static final String DARK_TIP = "\n环境过暗，请打开闪光灯";

    /**
     * Kept across scans: the screen that starts the scanner sets it first.
     */
    private static ScanResultListener scanCallback;

    private ZBarView scanView;
    /**
     * Copied from the intent in onCreate and passed back with every answer, so the caller can tell
     * scans apart.
     */
    private int requestCode;
    private boolean answered;

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FullScreenScanActivity.class);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        activity.startActivity(intent);
    }

    public static void setScanCallback(ScanResultListener callback) {
        scanCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, -1);

        FrameLayout root = new FrameLayout(this);
        scanView = new ZBarView(this, null);
        root.addView(scanView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView back = new TextView(this);
        back.setText("‹ 返回");
        back.setTextColor(Color.WHITE);
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Converts 16 dp to pixels, e.g. 16 × a density of 2.0 gives 32 px on every side.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        back.setPadding(padding, padding, padding, padding);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the tap through onBackPressed, so the blank answer goes out exactly as it
                // does for the system back key.
                onBackPressed();
            }
        });
        root.addView(back, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
        setContentView(root);

        scanView.setDelegate(this);
        scanView.changeToScanBarcodeStyle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera is opened before spotting starts; onStop stops it again, so the camera is
        // released whenever the screen leaves view.
        scanView.startCamera();
        scanView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        scanView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        scanView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sent before super handles the back press; if a read was already answered, the answered
        // flag drops this blank one.
        answer("", null);
        super.onBackPressed();
    }

    /**
     * A code was read.
     */
    @Override
    public void onScanQRCodeSuccess(String result, Bitmap bitmap) {
        ScanLog.d("scanned " + result);
        // A null or empty read would look like a cancel to callers, so spotting restarts and the
        // screen stays open.
        if (TextUtils.isEmpty(result)) {
            scanView.startSpot();
            return;
        }
        answer(result, bitmap);
        finish();
    }

    /**
     * Ambient brightness changed: the tip asks for the torch while it is dark.
     */
    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tip = scanView.getScanBoxView().getTipText();
        // The contains checks stop repeated dark events from adding the tip twice. Example: tip T
        // becomes T + DARK_TIP when dark, and substring up to indexOf(DARK_TIP) gives back T when
        // light returns; any text added after the dark tip is cut off as well.
        if (isDark && !tip.contains(DARK_TIP)) {
            scanView.getScanBoxView().setTipText(tip + DARK_TIP);
        } else if (!isDark && tip.contains(DARK_TIP)) {
            scanView.getScanBoxView().setTipText(tip.substring(0, tip.indexOf(DARK_TIP)));
        }
    }

    /**
     * The camera could not be opened.
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        ScanLog.e("打开相机出错了");
    }

    /**
     * Hands one answer per screen to the callback.
     */
    private void answer(String result, Bitmap bitmap) {
        if (answered) {
            return;
        }
        answered = true;
        if (scanCallback != null) {
            scanCallback.onScanResult(result, bitmap, requestCode);
        }
    }
}
