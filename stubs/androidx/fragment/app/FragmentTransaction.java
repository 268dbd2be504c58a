// Stand-in for AndroidX FragmentTransaction (androidx.fragment.app). A commit runs posted on the main
// thread, as a real one does.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentTransaction {
    private final FragmentManager manager;
    private int containerId;
    private Fragment fragment;
    private String tag;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    /** Replaces whatever the container shows with the fragment. */
    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        this.containerId = containerViewId;
        this.fragment = fragment;
        this.tag = tag;
        return this;
    }

    public void commit() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        FragmentActivity activity = manager.activity;
        if (activity.isDestroyed()) {
            return;
        }
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        for (Fragment old : new ArrayList<>(manager.active)) {
            if (old.containerId != containerId) {
                continue;
            }
            old.performPause();
            old.onDestroy();
            if (old.view != null) {
                container.removeView(old.view);
            }
            manager.active.remove(old);
            old.host = null;
        }
        fragment.containerId = containerId;
        fragment.tag = tag;
        fragment.host = activity;
        manager.active.add(fragment);
        fragment.onAttach(activity);
        fragment.onCreate(null);
        fragment.view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
        if (fragment.view != null) {
            container.addView(fragment.view);
        }
        if (activity.hostResumed) {
            fragment.performResume();
        }
    }
}
