package tw.norbelor.qrcode.barcode.ultra;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * This activity exists only to show one interstitial. It closes itself when the ad is closed or
 * fails to load.
 */
public class InterstitialsAdBannerButton extends Activity {
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Feature 1 is FEATURE_NO_TITLE. It must be requested before setContentView, or the
        // framework throws.
        requestWindowFeature(1);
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
                // The isFinishing guard keeps finish from being called a second time, for example
                // after Back was already pressed.
                if (!InterstitialsAdBannerButton.this.isFinishing()) {
                    InterstitialsAdBannerButton.this.finish();
                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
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
        this.interstitialAd.setAdListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK. Back is consumed and finishes the screen, while other keys
        // get default handling.
        if (i != 4) {
            return super.onKeyDown(i, keyEvent);
        }
        if (isFinishing()) {
            return true;
        }
        finish();
        return true;
    }
}
