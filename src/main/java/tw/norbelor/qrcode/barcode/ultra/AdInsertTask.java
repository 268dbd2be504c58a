/*
 * Moves the application's shared exit ad view into the poll task's layout. It runs on the UI
 * thread, posted by AdPollTask once the ad is ready.
 */
package tw.norbelor.qrcode.barcode.ultra;

import android.view.ViewGroup;
import android.widget.FrameLayout;

class AdInsertTask implements Runnable {
    final AdPollTask pollTask;

    AdInsertTask(AdPollTask pollTask) {
        this.pollTask = pollTask;
    }

    @Override
    public void run() {
        QRApplication application = this.pollTask.application;
        if (application != null && this.pollTask.layout != null && application.getExitAdView() != null) {
            FrameLayout adView = application.getExitAdView();
            // Detach the ad view from any previous parent before moving it here
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            // Earlier content is cleared so the ad view becomes the layout's only child.
            if (this.pollTask.layout.getChildCount() > 0) {
                this.pollTask.layout.removeAllViews();
            }
            // The view was detached above, so this add does not fail because it still has another
            // parent.
            this.pollTask.layout.addView(adView);
        }
    }
}
