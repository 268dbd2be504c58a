// Stand-in for Google Mobile Ads' banner AdView (com.google.android.gms.ads). No ad network is
// reachable here, so every load ends, on the main thread, in the "no fill" failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The failure goes to the listener set when it runs; a destroyed view has none. */
    public void loadAd(AdRequest request) {
        LoadAdError.postNoFill(() -> listener);
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
