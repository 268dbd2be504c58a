// Stand-in for AndroidX Activity's ActivityResultContracts (androidx.activity.result.contract):
// the two contracts the app uses.
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResult;

public final class ActivityResultContracts {
    private ActivityResultContracts() {}

    /** Starts the given Intent; the output is the result code and data that come back. */
    public static final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {
        @Override
        public Intent createIntent(Context context, Intent input) {
            return input;
        }

        @Override
        public ActivityResult parseResult(int resultCode, Intent intent) {
            return new ActivityResult(resultCode, intent);
        }
    }

    /**
     * Requests one runtime permission; the output is whether it was granted. FragmentActivity
     * sends the request with Activity.requestPermissions; the Intent form is the platform's own
     * permission request and its result.
     */
    public static final class RequestPermission extends ActivityResultContract<String, Boolean> {
        private static final String ACTION = "android.content.pm.action.REQUEST_PERMISSIONS";
        private static final String EXTRA_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        private static final String EXTRA_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

        @Override
        public Intent createIntent(Context context, String input) {
            return new Intent(ACTION).putExtra(EXTRA_NAMES, new String[]{input});
        }

        @Override
        public Boolean parseResult(int resultCode, Intent intent) {
            int[] results = intent == null ? null : intent.getIntArrayExtra(EXTRA_RESULTS);
            return resultCode == Activity.RESULT_OK && results != null && results.length > 0
                    && results[0] == PackageManager.PERMISSION_GRANTED;
        }
    }
}
