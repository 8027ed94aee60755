/*
 * Thin wrappers over android.util.Log that put most messages under one shared tag; debug can also
 * take the caller's own tag.
 */
package cn.sydano.bsbase.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "fz";

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so a null never reaches Log.
        // The same applies to a Throwable whose getMessage is null.
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void errorThrowable(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void warnThrowable(Throwable throwable) {
        Log.w(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
