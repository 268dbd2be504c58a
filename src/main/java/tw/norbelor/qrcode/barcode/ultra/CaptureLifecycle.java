package tw.norbelor.qrcode.barcode.ultra;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

/**
 * The scanner keeps the screen on, so after five minutes resumed without a scan this closes the
 * activity. pause stops the count, resume starts it again, release ends it for good.
 */
public final class CaptureLifecycle {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;
    private boolean released;

    public CaptureLifecycle(final FragmentActivity activity) {
        finisher = new Runnable() {
            @Override public void run() {
                activity.finish();
            }
        };
    }

    public void resume() {
        handler.removeCallbacks(finisher);
        if (!released) {
            handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
        }
    }

    public void pause() {
        handler.removeCallbacks(finisher);
    }

    public void release() {
        released = true;
        handler.removeCallbacks(finisher);
    }
}
