package tw.norbelor.qrcode.barcode.ultra;

/**
 * TDNativeActivity that opens the WEB_LINK extra before it finishes, also when there is no ad.
 */
public class TDWeblinkNativeActivity extends TDNativeActivity {
    @Override
    protected void close() {
        new BrowserLauncher(this).launch(getIntent().getStringExtra("WEB_LINK"));
        super.close();
    }
}
