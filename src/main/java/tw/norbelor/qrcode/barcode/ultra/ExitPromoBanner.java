package tw.norbelor.qrcode.barcode.ultra;

import android.app.Activity;
import android.widget.FrameLayout;

import app.promo.PromoBanner;

/**
 * Puts the in-house short promo banner into the frame NativeAdvanceExitAd gives it.
 */
public class ExitPromoBanner {
    private final Activity activity;

    public ExitPromoBanner(Activity activity) {
        this.activity = activity;
    }

    /** With removeOld false, a frame that already has children is left as it is. */
    public void show(FrameLayout frame, boolean removeOld) {
        if (frame != null && !removeOld && frame.getChildCount() > 0) {
            return;
        }
        PromoBanner.addFlashlightPromoFrame(activity, frame);
    }
}
