// Stand-in for Play In-App Review's ReviewManager (com.google.android.play.core.review). There is no
// store here: a request always succeeds and the review flow completes at once.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    /** A task that has succeeded with a ReviewInfo. */
    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    /** A task that has succeeded, with no result. */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        return new Task<>(null);
    }
}
