/*
 * A callback contract for scan results: one call carries the decoded text, its source image and
 * the caller's request code.
 */
package cn.dalviza.zbar.core;

import android.graphics.Bitmap;

/**
 * Receives what a scanner read: the code's text, the picture it was read from, and the request
 * code the scan was started with. A blank result means the scan was cancelled.
 */
public interface ScanResultListener {
    void onScanResult(String result, Bitmap bitmap, int requestCode);
}
