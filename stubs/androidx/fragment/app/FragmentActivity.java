// Stand-in for AndroidX FragmentActivity (androidx.fragment.app): hosts fragments through its
// FragmentManager, passes resume/pause/destroy on to them, and delivers activity and permission
// results to the callbacks registered with registerForActivityResult.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;

public class FragmentActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this);
    private final SparseArray<Registration<?>> registrations = new SparseArray<>();
    /** Codes for registered requests; the app's own request codes (6000) are far above these. */
    private int nextRequestCode = 0x100;
    boolean hostResumed;

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    /** Callable from field initialisers: the request code is taken now, the request sent on launch. */
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            final ActivityResultContract<I, O> contract, final ActivityResultCallback<O> callback) {
        // AndroidX throws IllegalStateException when this is called once the activity is started;
        // there is no such check here.
        final int requestCode = nextRequestCode++;
        registrations.put(requestCode, new Registration<>(contract, callback));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                if (contract instanceof ActivityResultContracts.RequestPermission) {
                    requestPermissions(new String[]{(String) input}, requestCode);
                } else {
                    startActivityForResult(contract.createIntent(FragmentActivity.this, input), requestCode);
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // AndroidX holds a result that arrives before the activity is started and delivers it
        // later; here, as for permissions, it goes to the callback at once.
        registration.deliver(resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        registration.deliverPermission(grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hostResumed = true;
        for (Fragment fragment : new ArrayList<>(fragmentManager.active)) {
            fragment.performResume();
        }
    }

    @Override
    protected void onPause() {
        for (Fragment fragment : new ArrayList<>(fragmentManager.active)) {
            fragment.performPause();
        }
        hostResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // AndroidX also takes each fragment through its stop, view-destroy and detach steps and
        // removes it; here only onDestroy runs and the list is kept.
        for (Fragment fragment : new ArrayList<>(fragmentManager.active)) {
            fragment.onDestroy();
        }
        super.onDestroy();
    }

    private static final class Registration<O> {
        private final ActivityResultContract<?, O> contract;
        private final ActivityResultCallback<O> callback;

        Registration(ActivityResultContract<?, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }

        /** Only RequestPermission registrations get here, so O is Boolean. */
        @SuppressWarnings("unchecked")
        void deliverPermission(boolean granted) {
            callback.onActivityResult((O) Boolean.valueOf(granted));
        }
    }
}
