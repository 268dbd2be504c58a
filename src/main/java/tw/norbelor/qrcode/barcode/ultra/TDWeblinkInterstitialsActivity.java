package tw.norbelor.qrcode.barcode.ultra;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the interstitial the application holds, then opens the WEB_LINK extra and finishes. With
 * no ad ready the link opens at once.
 */
public class TDWeblinkInterstitialsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitials);
        InterstitialAdManager interstitialAd = ((QRApplication) getApplication()).getInterstitialAd();
        Runnable openLink = new Runnable() {
            @Override
            public void run() {
                new BrowserLauncher(TDWeblinkInterstitialsActivity.this).launch(getIntent().getStringExtra("WEB_LINK"));
                finish();
            }
        };
        if (interstitialAd == null || !interstitialAd.show(openLink)) {
            openLink.run();
        }
    }
}
