/*
 * A lazily created singleton whose getters read device and app values fresh on every call. The app
 * values need BaseApplication's instance, so they work only after its onCreate has run.
 */
package cn.sydano.bsbase.http.api;

import android.content.pm.PackageInfo;

import cn.sydano.bsbase.core.BaseApplication;
import cn.sydano.bsbase.utils.AppUtils;

/**
 * The device and app values that every request carries in its headers.
 */
public class RequestHeader {
    private static RequestHeader instance;

    public static synchronized RequestHeader getInstance() {
        if (instance == null) {
            instance = new RequestHeader();
        }
        return instance;
    }

    public String getPhoneType() {
        return AppUtils.getBrand();
    }

    public String getPhoneSystem() {
        return "Android " + AppUtils.getSystemVersion();
    }

    public String getApiVersion() {
        return AppUtils.getVersionName(BaseApplication.getInstance());
    }

    /**
     * Uses the integer PackageInfo.versionCode, while getApiVersion gives the version name string.
     */
    public int getApiCode() {
        PackageInfo info = AppUtils.getPackageInfo(BaseApplication.getInstance());
        return info.versionCode;
    }
}
