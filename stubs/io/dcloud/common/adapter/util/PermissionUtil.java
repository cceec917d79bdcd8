/* Stand-in for the hybrid-app runtime's permission helper: asks Android whether each is granted. */
package io.dcloud.common.adapter.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.dcloud.common.DHInterface.IApp;

public class PermissionUtil {
    public static abstract class StreamPermissionRequest {
        private String[] permissions = new String[0];

        public StreamPermissionRequest(IApp app) {
        }

        public void setRequestPermission(String... permissions) {
            this.permissions = permissions;
        }

        public String[] getSystemRequestPermission() {
            return permissions;
        }

        public abstract void onGranted(String permission);

        public abstract void onDenied(String permission);
    }

    /**
     * Shows no dialog and ignores requestCode: an ungranted permission is denied at once, where
     * the runtime asks the user.
     */
    public static void requestSystemPermissions(Activity activity, String[] permissions, int requestCode,
                                                StreamPermissionRequest request) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                request.onGranted(permission);
            } else {
                request.onDenied(permission);
            }
        }
    }
}
