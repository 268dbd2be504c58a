/*
 * Screen that loads one interstitial ad, shows it the moment it loads, and closes itself when the
 * ad is closed or fails to load. The ad object is its only state, and its listener drives the
 * screen's lifetime from load to finish; onDestroy clears that listener.
 */
package tw.norbelor.qrcode.barcode.ultra;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialsAdBannerButton extends Activity {
    /**
     * Created in onCreate and used by the listener callbacks and onDestroy.
     */
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.interstitials);
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown as soon as it loads, with no user action needed, unless the screen
                // is already closing.
                if (!InterstitialsAdBannerButton.this.isFinishing() && InterstitialsAdBannerButton.this.interstitialAd != null && InterstitialsAdBannerButton.this.interstitialAd.isLoaded()) {
                    InterstitialsAdBannerButton.this.interstitialAd.show();
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Closing the ad ends this screen, so the user returns to the screen that launched
                // it.
                if (!InterstitialsAdBannerButton.this.isFinishing()) {
                    InterstitialsAdBannerButton.this.finish();
                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load also finishes the screen, so it does not stay open waiting for an
                // ad that will not come.
                if (!InterstitialsAdBannerButton.this.isFinishing()) {
                    InterstitialsAdBannerButton.this.finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener keeps a late callback from calling show or finish on this
        // destroyed activity.
        this.interstitialAd.setAdListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and finishes the screen, while other keys get default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // A second Back press while the screen is already finishing is still consumed, without
        // calling finish again.
        if (isFinishing()) {
            return true;
        }
        finish();
        return true;
    }
}
