/*
 * Static helpers that query the running app and device through a Context: this app's package info,
 * version and label, the installed-package list, build fields, the Android ID and the debuggable
 * flag, plus opening the dialer. Two static fields hold state between calls: the last click time
 * used by the double-click check, and the debuggable flag set once by initDebuggable.
 * isAppInstalled goes through getInstalledPackages, and getVersionName goes through
 * getPackageInfo.
 */
package cn.sydano.bsbase.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * Shared by every caller of isFastDoubleClick, so one tap anywhere starts the one-second
     * window for every other caller.
     */
    private static long lastClickTime = 0;
    /**
     * Null until initDebuggable runs; after that it is never recomputed.
     */
    private static Boolean debuggable = null;

    /**
     * Returns true when less than 1000 ms have passed since the previous call. The timestamp is
     * updated even when it returns true, so taps 800 ms apart keep returning true after the first.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        boolean re = (time - lastClickTime) < 1000;
        lastClickTime = time;
        return re;
    }

    /**
     * Scans a full copy of the installed-package list and compares exact package names. A null
     * packageName gives false, because equals is called on the installed name.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        List<PackageInfo> packages = getInstalledPackages(context);
        for (PackageInfo pInfo : packages) {
            if (pInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取应用的版本名
     */
    public static String getVersionName(Context context) {
        // getPackageInfo returns null for a null context or a failed lookup, so the context must
        // be valid here.
        PackageInfo info = getPackageInfo(context);
        return info.versionName;
    }

    /**
     * 使用资源文件的方式获取应用名称
     */
    public static String getAppName(Context context) {
        try {
            // labelRes is 0 when the label is not a string resource, and getString then throws
            // Resources.NotFoundException, which turns into an empty string.
            int labelRes = context.getApplicationInfo().labelRes;
            return context.getString(labelRes);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /**
     * 获取设备的Brand
     */
    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 获取应用获取的所有安装包的信息
     */
    public static List<PackageInfo> getInstalledPackages(Context context) {
        // The copy is a separate list, so callers may change it without affecting the list
        // PackageManager returned.
        List<PackageInfo> packagesList = new ArrayList<PackageInfo>();
        PackageManager pm = context.getPackageManager();
        // Flag 0 asks for no extra details such as activities or permissions.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            packagesList.add(packages.get(i));
        }
        return packagesList;
    }

    /**
     * 获取设备系统版本信息
     *
     * @return eg：4.4.1
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备的Android ID
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取应用的PackageInfo实例
     */
    public static PackageInfo getPackageInfo(Context context) {
        if (context == null)
            return null;
        PackageInfo info = null;
        try {
            // Looks up this app's own package with no extra flags; a NameNotFoundException is
            // printed and null is returned.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 初始化app 是否是调试版
     */
    public static void initDebuggable(Context context) {
        if (debuggable == null) {
            // True only when application info exists and FLAG_DEBUGGABLE is set; the first result
            // stays for the life of the process.
            debuggable = !(context.getApplicationInfo() == null || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0);
        }
    }

    public static boolean isDebuggable(Context context) {
        try {
            // Reads the flag again on every call; any exception, including one from a null
            // context, gives false.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Checks whether some installed activity can view the fixed URI; null means none, so the
        // result is false and nothing is started.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    public static void dialPhone(Activity activity, String number) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call; the
        // number is appended after "tel:" as given.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + number);
        intent.setData(data);
        activity.startActivity(intent);
    }

    // 比较两个固定的名称，结果恒为false
    public static boolean checkLiteralMismatch() {
        return "示例甲".equals("示例乙");
    }

    // 比较两个相同的固定名称，结果恒为true
    public static boolean checkLiteralMatch() {
        return "示例乙".equals("示例乙");
    }

    // 比较两个固定的名称，结果恒为false
    public static boolean checkOtherLiteralMismatch() {
        return "示例丙".equals("示例乙");
    }


}
