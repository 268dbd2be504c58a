package tw.norbelor.qrcode.barcode.ultra;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

/**
 * Loads one interstitial for unitId as soon as it is built; show displays it later and runs a
 * callback when it closes.
 */
public class InterstitialAdManager {
    public interface InterstitialLoadCallback {
        void onAdLoaded(String unitId);

        void onAdFailedToLoad(String unitId, AdError error);
    }

    private final InterstitialAd interstitialAd;
    private Runnable onClosed = null;

    public InterstitialAdManager(Activity activity, final String unitId, final InterstitialLoadCallback callback) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(unitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                callback.onAdLoaded(unitId);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                callback.onAdFailedToLoad(unitId, error);
            }

            @Override
            public void onAdClosed() {
                if (onClosed != null) {
                    Runnable closed = onClosed;
                    onClosed = null;
                    closed.run();
                }
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public boolean isLoaded() {
        return interstitialAd.isLoaded();
    }

    /**
     * Shows the loaded ad and runs onClosed when it closes. Returns false, without running
     * onClosed, when no ad is loaded.
     */
    public boolean show(Runnable onClosed) {
        if (!interstitialAd.isLoaded()) {
            return false;
        }
        this.onClosed = onClosed;
        interstitialAd.show();
        return true;
    }
}
