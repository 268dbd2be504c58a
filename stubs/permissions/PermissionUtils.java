// Stand-in for the AndroidX compat helpers ActivityCompat.requestPermissions /
// shouldShowRequestPermissionRationale (androidx.core.app.ActivityCompat), under the name the app calls.
package permissions;

import android.app.Activity;

public final class PermissionUtils {
    private PermissionUtils() {}

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
