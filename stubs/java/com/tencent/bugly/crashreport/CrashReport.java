package com.tencent.bugly.crashreport;

/*
 * Stand-in for the Tencent Bugly crash-reporting SDK (com.tencent.bugly): nothing is sent anywhere;
 * a reported exception is only written to the log.
 */

import android.util.Log;

public class CrashReport {

    public static void postCatchedException(Throwable throwable) {
        Log.w("CrashReport", "caught exception reported", throwable);
    }
}
