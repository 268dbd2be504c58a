/*
 * Background poll, started by the exit-ad page, that waits briefly for the application's exit ad
 * and hands it to AdInsertTask on the UI thread. The application's exit-ad state string is shared:
 * "FAIL" ends polling, and "SHOW" is set before the insert is posted.
 */
package tw.norbelor.qrcode.barcode.ultra;

import android.widget.FrameLayout;

class AdPollTask implements Runnable {
    final NativeAdvanceExitAd activity;
    final QRApplication application;
    final FrameLayout layout;

    AdPollTask(NativeAdvanceExitAd activity, QRApplication application, FrameLayout layout) {
        this.activity = activity;
        this.application = application;
        this.layout = layout;
    }

    // Checks up to twice for a ready ad and inserts it on the UI thread; stops on "FAIL"
    @Override
    public void run() {
        int i = 0;
        // Two tries with a 200 ms sleep each give the ad about 400 ms to arrive; after that the
        // layout is left unchanged.
        while (i < 2) {
            try {
                if (this.application.getExitAdState() != null && this.application.getExitAdState().equals("FAIL")) {
                    return;
                }
                if (this.application == null || this.application.isExitAdMissing()) {
                    Thread.sleep(200);
                    i++;
                } else {
                    this.application.setExitAdState("SHOW");
                    this.activity.runOnUiThread(new AdInsertTask(this));
                    return;
                }
            } catch (Exception e) {
                // An interrupted sleep or any other exception ends polling silently.
                return;
            }
        }
    }
}
