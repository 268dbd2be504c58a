package tw.norbelor.qrcode.barcode.ultra;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the native ad the application holds in NativeAdHelper's dialog and finishes when the ad
 * is closed or dismissed, or at once when there is no ad to show.
 */
public class TDNativeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeAdHelper nativeAd = ((QRApplication) getApplication()).getNativeAd();
        boolean destroyOnDismiss = getIntent().getBooleanExtra("DESTORY_AD_TAG", false);
        NativeAdHelper.DialogActionListener listener = new NativeAdHelper.DialogActionListener() {
            @Override
            public void onCloseClicked() {
                close();
            }

            @Override
            public void onDismissed() {
                close();
            }
        };
        if (nativeAd == null || !nativeAd.show(this, listener, destroyOnDismiss)) {
            close();
        }
    }

    /**
     * Ends the screen. NativeAdHelper skips its callbacks once the activity is finishing, so this
     * runs once.
     */
    protected void close() {
        finish();
    }
}
