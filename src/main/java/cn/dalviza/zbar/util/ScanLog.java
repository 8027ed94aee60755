/*
 * Thin wrappers over android.util.Log that tag every debug and error message with one fixed tag.
 */
package cn.dalviza.zbar.util;

import android.util.Log;

/**
 * Log of the scanner module.
 */
public class ScanLog {
    private static final String TAG = "zbar";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
