package tw.norbelor.qrcode.barcode.ultra;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens an address in a browser; where no app can open it, a toast says so.
 */
public class BrowserLauncher {
    private final Activity activity;

    public BrowserLauncher(Activity activity) {
        this.activity = activity;
    }

    public void launch(String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_app_found, Toast.LENGTH_SHORT).show();
        }
    }
}
