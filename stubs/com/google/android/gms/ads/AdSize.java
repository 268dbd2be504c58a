// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads): a banner size in dp, with the
// anchored adaptive banner size for a width.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Anchored banner: the given width, 50 dp high below 468 dp wide, 60 dp below 728, else 90. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        int height = widthDp < 468 ? 50 : widthDp < 728 ? 60 : 90;
        return new AdSize(widthDp, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
