package tw.norbelor.qrcode.barcode.ultra;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Starts the ads SDK, counts app starts in APPDATA/APPCOUNT and hands ads from the result screen
 * to the ad screens. It also holds the exit-ad slot that NativeAdvanceExitAd polls.
 */
public class QRApplication extends Application {
    private boolean canRequestAds = false;
    private NativeAdHelper nativeAd = null;
    private InterstitialAdManager interstitialAd = null;
    private String exitAdState = null;
    // Nothing in this version loads an exit ad, so this stays null and the exit screen keeps its promo.
    private FrameLayout exitAdView = null;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences pref = getSharedPreferences("APPDATA", Context.MODE_PRIVATE);
        pref.edit().putInt("APPCOUNT", pref.getInt("APPCOUNT", 0) + 1).apply();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                canRequestAds = true;
            }
        });
    }

    public boolean getCanRequestAds() {
        return canRequestAds;
    }

    public void setNativeAd(NativeAdHelper nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAdHelper getNativeAd() {
        return nativeAd;
    }

    public void setInterstitialAd(InterstitialAdManager interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public InterstitialAdManager getInterstitialAd() {
        return interstitialAd;
    }

    /** The exit ad's state ("SHOW" once AdPollTask has taken it, "FAIL" stops the polling). */
    public String getExitAdState() {
        return exitAdState;
    }

    public void setExitAdState(String state) {
        exitAdState = state;
    }

    /** True while no exit ad view is ready. */
    public boolean isExitAdMissing() {
        return getExitAdView() == null;
    }

    /** The exit ad view. */
    public FrameLayout getExitAdView() {
        return exitAdView;
    }
}
