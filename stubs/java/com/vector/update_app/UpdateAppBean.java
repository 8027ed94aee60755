package com.vector.update_app;

/*
 * Stand-in for the AppUpdate library's UpdateAppBean (com.vector.update_app, not served): the new
 * version that the update check's reply describes.
 */

public class UpdateAppBean {
    private String versionName;
    private int versionCode;
    private String apkUrl;
    private String updateLog;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }
}
