/*
 * Requests runtime permissions through EasyPermissions after an explaining dialog.
 * requestPermissions returns true at once when all permissions are granted. Otherwise it returns
 * false, and the outcome reaches the host later through the EasyPermissions result callbacks. The
 * dialog lambda reads the static activity, so it acts on the activity of the latest call.
 */
package cn.sydano.bsbase.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;

import cn.sydano.bsbase.AppResources;
import cn.sydano.bsbase.weight.CommomDialog;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.helper.PermissionHelper;

public class PermissionUtils {

    /**
     * Static fields keep the last activity and denied message. Each call overwrites them.
     */
    private static Activity activity;

    public interface StringSupplier {
        String getValue();
    }

    public static StringSupplier deniedMessage;

    @SuppressLint("RestrictedApi")
    public static boolean requestPermissions(final Activity activity, int requestCode, String title, String msgStr, StringSupplier deniedMessage, final String... permissions) {
        PermissionUtils.deniedMessage = deniedMessage;
        PermissionUtils.activity = activity;
        if (EasyPermissions.hasPermissions(activity, permissions)) {
            return true;
        } else {
            new CommomDialog(activity, AppResources.Styles.dialog, msgStr,
                    (dialog, positive) -> {
                        if (positive) {
                            PermissionHelper helper = PermissionHelper.newInstance(PermissionUtils.activity);
                            // The permissions may have been granted while the dialog was open. In
                            // that case no system request is made, and granted results are
                            // delivered directly.
                            if (EasyPermissions.hasPermissions(helper.getContext(), permissions)) {
                                notifyPermissionsResult(helper.getHost(), requestCode, permissions);
                                return;
                            }
                            helper.directRequestPermissions(requestCode, permissions);
                        }
                        dialog.dismiss();
                    })
                    .setTitle(title)
                    .setPositiveButton("去授权")
                    .show();
            return false;
        }
    }

    private static void notifyPermissionsResult(Object receiver, int requestCode, String[] permissions) {
        // Every requested permission is marked PERMISSION_GRANTED, so the receiver goes through
        // the same EasyPermissions callback as after a real grant.
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, results, receiver);
    }
}
