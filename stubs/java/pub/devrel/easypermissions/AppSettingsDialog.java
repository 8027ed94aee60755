package pub.devrel.easypermissions;

/*
 * Stand-in for EasyPermissions' AppSettingsDialog (support-library builds not served), with the
 * shrunk builder setter names the app calls: Builder(activity).a(rationale).a(titleResId)
 * .b(positiveButtonText).build() builds, and show() shows. It is a plain AlertDialog whose positive button
 * opens the app's page in the system settings.
 */

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

public class AppSettingsDialog {
    private final Activity host;
    private final String rationale;
    private final int titleResId;
    private final String positiveText;

    private AppSettingsDialog(Builder builder) {
        this.host = builder.host;
        this.rationale = builder.rationale;
        this.titleResId = builder.titleResId;
        this.positiveText = builder.positiveText;
    }

    /**
     * Shows the dialog. Empty texts fall back to plain defaults.
     */
    public void show() {
        String title = titleResId != 0 ? host.getString(titleResId) : "需要权限";
        String message = TextUtils.isEmpty(rationale) ? "应用缺少必要的权限，请在设置中打开" : rationale;
        String positive = TextUtils.isEmpty(positiveText) ? "去设置" : positiveText;
        new AlertDialog.Builder(host)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> {
                    // Started without a request code, so the host gets no activity result; the
                    // library opens the settings for a result, with request code
                    // AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", host.getPackageName(), null));
                    host.startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static class Builder {
        private final Activity host;
        private String rationale;
        private int titleResId;
        private String positiveText;

        public Builder(Activity host) {
            this.host = host;
        }

        /**
         * The message: why the permission is needed.
         */
        public Builder a(String rationale) {
            this.rationale = rationale;
            return this;
        }

        /**
         * The title, as a string resource.
         */
        public Builder a(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        /**
         * The text of the button that opens the settings.
         */
        public Builder b(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
