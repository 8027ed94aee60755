/*
 * Wraps one Activity and requests permissions through ActivityCompat on every API level, where
 * EasyPermissions' helper for APIs below 23 throws instead.
 */
package pub.devrel.easypermissions.helper;

/*
 * Stand-in for EasyPermissions' PermissionHelper (support-library builds not served), for an
 * Activity host: getContext() is its context, getHost() the host itself, and
 * directRequestPermissions asks the system through ActivityCompat.
 */

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

public class PermissionHelper {
    private final Activity host;

    private PermissionHelper(Activity host) {
        this.host = host;
    }

    public static PermissionHelper newInstance(Activity host) {
        return new PermissionHelper(host);
    }

    public Context getContext() {
        return host;
    }

    public Activity getHost() {
        return host;
    }

    public void directRequestPermissions(int requestCode, String... perms) {
        ActivityCompat.requestPermissions(host, perms, requestCode);
    }
}
