// Stand-in for AndroidX Fragment (androidx.fragment.app.Fragment). FragmentTransaction and
// FragmentActivity drive the lifecycle.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

public class Fragment {
    FragmentActivity host;
    View view;
    boolean resumed;
    int containerId;
    String tag;

    public Fragment() {}

    public void onAttach(Context context) {}

    public void onCreate(Bundle savedInstanceState) {}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    public final FragmentActivity getActivity() {
        return host;
    }

    /**
     * AndroidX throws IllegalStateException when the fragment is not attached; here a null host
     * gives NullPointerException, as in startActivity.
     */
    public final Resources getResources() {
        return host.getResources();
    }

    public Context getContext() {
        return host;
    }

    public View getView() {
        return view;
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    /**
     * May run before the fragment is attached (field initialisers): the request is registered with
     * the host on the first launch, and the host delivers the result to the callback.
     */
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            final ActivityResultContract<I, O> contract, final ActivityResultCallback<O> callback) {
        // AndroidX throws IllegalStateException when this is called after the fragment is created;
        // nothing checks that here.
        return new ActivityResultLauncher<I>() {
            private ActivityResultLauncher<I> hostLauncher;

            @Override
            public void launch(I input) {
                if (hostLauncher == null) {
                    hostLauncher = getActivity().registerForActivityResult(contract, callback);
                }
                hostLauncher.launch(input);
            }
        };
    }

    void performResume() {
        if (!resumed) {
            resumed = true;
            onResume();
        }
    }

    void performPause() {
        if (resumed) {
            resumed = false;
            onPause();
        }
    }
}
