/*
 * Each load creates a new InterstitialAd whose listener captures its own unit and the next one, so
 * the fallback chain lives in closures. The constructor's call carries the fallback as next, and
 * the fallback's call carries null. AdEventListener hears one of shown, error or failed, and
 * dismissed follows a shown ad when it closes.
 */
package tw.norbelor.qrcode.barcode.ultra;

import android.app.Activity;

import app.promo.AdFailure;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

/**
 * Loads an interstitial for unitId at once, falls back to fallbackUnitId when that fails, and
 * shows the first one that loads.
 */
public class AdManager {
    public interface AdEventListener {
        void onAdDismissed();

        void onAdShown();

        void onAdFailed(String message);

        void onAdError(String message, AdFailure failure);
    }

    private final Activity activity;
    private final AdEventListener listener;

    public AdManager(Activity activity, String unitId, String fallbackUnitId, AdEventListener listener) {
        this.activity = activity;
        this.listener = listener;
        load(unitId, fallbackUnitId);
    }

    /** nextUnitId is loaded when unitId fails; null means no unit is left. */
    private void load(final String unitId, final String nextUnitId) {
        final InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(unitId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // An ad that loaded is not shown over a finishing activity; this is reported as an
                // error with the unit id, and no fallback is tried.
                if (!ad.isLoaded() || activity.isFinishing()) {
                    String message = "Ad could not be shown.";
                    listener.onAdError(message, new AdFailure(unitId, message));
                    return;
                }
                ad.show();
                listener.onAdShown();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (nextUnitId != null) {
                    // Passing null as next ends the chain, so at most two units are tried per
                    // manager.
                    load(nextUnitId, null);
                } else {
                    listener.onAdFailed(error.getMessage());
                }
            }

            @Override
            public void onAdClosed() {
                listener.onAdDismissed();
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }
}
