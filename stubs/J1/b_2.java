// Stand-in for Play In-App Review's ReviewManager, which the app knows by its shrunk name J1.b_2.
// There is no store here: a request always succeeds and the review flow completes at once.
package J1;

import android.app.Activity;

import I1.i_2;

import com.google.android.play.core.review.ReviewInfo;

public class b_2 {
    /** Request flow: a task that has succeeded with a ReviewInfo. */
    public i_2 b() {
        return new i_2(new ReviewInfo());
    }

    /** Launch flow: a task that has succeeded, with no result. */
    public i_2 a(Activity activity, ReviewInfo info) {
        return new i_2(null);
    }
}
