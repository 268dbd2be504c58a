// Stand-in for the older Google Mobile Ads InterstitialAd (com.google.android.gms.ads). Every load
// ends, on the main thread, in the "no fill" failure, so nothing is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The failure goes to the listener set when it runs. */
    public void loadAd(AdRequest request) {
        LoadAdError.postNoFill(() -> listener);
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
