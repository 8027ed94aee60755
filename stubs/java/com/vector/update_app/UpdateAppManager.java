package com.vector.update_app;

/*
 * Stand-in for the AppUpdate library's update manager UpdateAppManager and its Builder
 * (com.vector.update_app, not served). update() sends the app's version to the update URL and reads the backend's reply {"code":0,"data":{"versionName","versionCode","apkUrl","updateLog"}}.
 * A newer version is offered in a plain dialog; there is no download or install: "立即更新" only
 * reports that downloading is not available. The message callback b_3 and its setter a(b_3) keep
 * the shrunk names SettingActivity calls.
 */

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vector.update_app.listener.IUpdateDialogFragmentListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UpdateAppManager {
    private final Activity activity;
    private final boolean post;
    private final String updateUrl;
    private final HttpManager httpManager;
    private final IUpdateDialogFragmentListener dialogListener;
    private b_3 messageCallback;

    private UpdateAppManager(Builder builder) {
        activity = builder.activity;
        post = builder.post;
        updateUrl = builder.updateUrl;
        httpManager = builder.httpManager;
        dialogListener = builder.dialogListener;
    }

    /**
     * Hears the check's messages: up to date, errors, no download.
     */
    public interface b_3 {
        void a(String msg);
    }

    public void a(b_3 callback) {
        messageCallback = callback;
    }

    /**
     * Checks for an update.
     */
    public void update() {
        if (TextUtils.isEmpty(updateUrl)) {
            report("检查更新失败：未设置更新地址");
            return;
        }
        if (activity == null || httpManager == null) {
            report("检查更新失败：未设置 Activity 或 HttpManager");
            return;
        }
        final PackageInfo info;
        try {
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            report("检查更新失败：" + e.getMessage());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("versionName", info.versionName == null ? "" : info.versionName);
        params.put("versionCode", String.valueOf(info.versionCode));
        HttpManager.Callback callback = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                handleReply(result, info.versionCode);
            }

            @Override
            public void onError(String error) {
                report("检查更新失败：" + error);
            }
        };
        if (post) {
            httpManager.asyncPost(updateUrl, params, callback);
        } else {
            httpManager.asyncGet(updateUrl, params, callback);
        }
    }

    private void handleReply(String result, int currentVersionCode) {
        UpdateAppBean bean = new UpdateAppBean();
        try {
            JSONObject reply = new JSONObject(result);
            if (reply.optInt("code", -1) != 0) {
                report("检查更新失败：" + reply.optString("msg", "code " + reply.optInt("code", -1)));
                return;
            }
            JSONObject data = reply.getJSONObject("data");
            bean.setVersionName(data.optString("versionName"));
            bean.setVersionCode(data.optInt("versionCode"));
            bean.setApkUrl(data.optString("apkUrl"));
            bean.setUpdateLog(data.optString("updateLog"));
        } catch (JSONException e) {
            report("检查更新失败：" + e.getMessage());
            return;
        }
        // A newer versionCode decides here; in the library, the parsed bean's update flag decides
        // whether a new version is offered.
        if (bean.getVersionCode() > currentVersionCode) {
            showUpdateDialog(bean);
        } else {
            report("当前已是最新版本");
        }
    }

    private void showUpdateDialog(final UpdateAppBean bean) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + bean.getVersionName())
                .setMessage(bean.getUpdateLog())
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (dialogListener != null) {
                            dialogListener.onUpdateNotifyDialogCancel(bean);
                        }
                    }
                })
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        report("下载功能不可用");
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void report(String msg) {
        if (messageCallback != null) {
            messageCallback.a(msg);
        }
    }

    /**
     * Builds the update manager.
     */
    public static class Builder {
        private Activity activity;
        private boolean post;
        private String updateUrl;
        private HttpManager httpManager;
        private IUpdateDialogFragmentListener dialogListener;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * True sends the check as a POST, false as a GET.
         */
        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateDialogFragmentListener(IUpdateDialogFragmentListener listener) {
            this.dialogListener = listener;
            return this;
        }

        /**
         * Builds even when the activity, HTTP manager or URL is missing, unlike the library's
         * build(), which throws a NullPointerException; here update() reports the gap through the
         * message callback instead.
         */
        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
