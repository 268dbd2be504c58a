// Stand-in for the Play Core Task, which the app knows by its shrunk name I1.i_2. The review stand-in
// makes its tasks already complete and successful.
package I1;

import android.os.Handler;
import android.os.Looper;

public class i_2 {
    private final Object result;

    public i_2(Object result) {
        this.result = result;
    }

    /** Adds a completion listener: the task is complete, so it is called, posted on the main thread. */
    public i_2 b(OnCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    /** Whether the task succeeded. */
    public boolean m() {
        return true;
    }

    /** The task's result. */
    public Object j() {
        return result;
    }
}
