/*
 * End-to-end tests of the create screen. Each test opens it from the share menu item, fills in its
 * dialogs and checks the generated codes by decoding them back with ZXing. decode reads the text
 * from a Bitmap's pixels, and decodeFile does the same for a PNG the app wrote to the external
 * cache, so both the shown image and the saved file are verified. The tests cover a text code and
 * its share intent, the alerts that refuse empty or incomplete input, the WIFI: payload for each
 * encryption choice, and the link code built from a picked installed app.
 */
package tw.norbelor.qrcode.barcode.ultra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.promo.ShareQrFragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateBarcodeTest extends AppTest {
    private void openCreate() {
        start(true);
        // The test waits because the create fragment may only appear after further looper turns.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_share));
        waitFor(() -> screen() instanceof ShareQrFragment);
    }

    /** Taps a button of the create screen and returns the dialog it opens. */
    private Dialog open(int button) {
        click(screen().getView(), button);
        // This relies on the button opening a dialog, and takes the latest dialog shown as that
        // one.
        return ShadowDialog.getLatestDialog();
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // RGBLuminanceSource takes ARGB ints laid out row by row with stride w.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // HybridBinarizer thresholds the image locally, and decode throws when no code is found,
        // which fails the test.
        return new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    private String decodeFile(String name) throws Exception {
        File file = new File(activity.getExternalCacheDir(), name);
        assertTrue(file.exists());
        return decode(BitmapFactory.decodeFile(file.getPath()));
    }

    private void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void textQrIsShownSavedAndShared() throws Exception {
        openCreate();
        Dialog textDialog = open(R.id.text_share);
        type(textDialog, R.id.text_edit, "Hello QR");
        // The share button is looked up under the text dialog's content view.
        click(textDialog.findViewById(android.R.id.content), R.id.tb_share);

        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        ImageView image = qr.findViewById(R.id.imageView);
        assertEquals("Hello QR", decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
        // The same text must decode from TEXTQR.png, the file saved in the external cache.
        assertEquals("Hello QR", decodeFile("TEXTQR.png"));

        View share = qr.findViewById(R.id.tb_share);
        // The share button starts invisible and becomes visible later, so the test waits for it
        // before tapping.
        assertEquals(View.INVISIBLE, share.getVisibility());
        waitFor(() -> share.getVisibility() == View.VISIBLE);
        assertTrue(share.performClick());
        // Sharing closes the code dialog and starts a chooser around an image/png send whose
        // stream is a FileProvider content URI for the cached file.
        assertFalse(qr.isShowing());
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals(Uri.parse("content://" + activity.getPackageName() + ".fileprovider/external_cache/TEXTQR.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void emptyTextAndWifiChecksRefuseAndWifiPayloadFollowsEncryption() throws Exception {
        openCreate();
        Dialog textDialog = open(R.id.text_share);
        // Sharing with no text gives the qrcodeedit_dialog alert, shows no dialog holding an image
        // and writes no TEXTQR.png.
        click(textDialog.findViewById(android.R.id.content), R.id.tb_share);
        assertEquals(activity.getString(R.string.qrcodeedit_dialog), alertMessage());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(shown.findViewById(R.id.imageView));
        }
        assertFalse(new File(activity.getExternalCacheDir(), "TEXTQR.png").exists());

        Dialog wifi = open(R.id.wifi_share);
        View root = wifi.findViewById(android.R.id.content);
        // The Wi-Fi checks run in order: a missing SSID is reported first, then, once Home is
        // typed, the missing password; neither case writes WIFIQR.png.
        click(root, R.id.tb_share);
        assertEquals(activity.getString(R.string.share_wifi_dialog), alertMessage());
        type(wifi, R.id.edit_ssid, "Home");
        click(root, R.id.tb_share);
        assertEquals(activity.getString(R.string.password_dialog), alertMessage());
        assertFalse(new File(activity.getExternalCacheDir(), "WIFIQR.png").exists());

        type(wifi, R.id.edit_password, "abc");
        click(root, R.id.tb_share);
        // The default spinner choice yields T:WPA2; selecting position 2 drops both type and
        // password, although abc is still typed.
        assertEquals("WIFI:S:Home;T:WPA2;P:abc;", decodeFile("WIFIQR.png"));
        ((Spinner) wifi.findViewById(R.id.spinner)).setSelection(2);
        click(root, R.id.tb_share);
        assertEquals("WIFI:S:Home;", decodeFile("WIFIQR.png"));

        // Reserved characters are escaped, so a scanner reads the whole name and password back.
        ((Spinner) wifi.findViewById(R.id.spinner)).setSelection(0);
        type(wifi, R.id.edit_ssid, "Cafe;Guest");
        type(wifi, R.id.edit_password, "p:a,s\\s");
        click(root, R.id.tb_share);
        // Parsing with ZXing's ResultParser checks the round trip without pinning down the exact
        // escaped bytes.
        WifiParsedResult parsed = (WifiParsedResult) ResultParser.parseResult(new Result(decodeFile("WIFIQR.png"), null, null, null));
        assertEquals("Cafe;Guest", parsed.getSsid());
        assertEquals("p:a,s\\s", parsed.getPassword());
    }

    @Test
    public void appQrFromPickedApp() throws Exception {
        openCreate();
        click(screen().getView(), R.id.app_share);
        // The app button starts AppPickerActivity instead of opening a dialog.
        Intent pick = nextStarted();
        assertEquals(AppPickerActivity.class.getName(), pick.getComponent().getClassName());

        AppPickerActivity picker = Robolectric.buildActivity(AppPickerActivity.class, pick).setup().get();
        ListView list = picker.getListView();
        assertTrue(list.getAdapter().getCount() > 0);
        // This finds the app's own row by its label; if several rows match, the last index wins.
        int mine = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (activity.getString(R.string.app_name).equals(list.getAdapter().getItem(i))) {
                mine = i;
            }
        }
        assertTrue(mine >= 0);
        // Clicking a row finishes the picker with RESULT_OK, the package in PACKAGENAME and the
        // label in DISPLAYNAME.
        list.performItemClick(list.getAdapter().getView(mine, null, list), mine, mine);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(activity.getPackageName(), result.getStringExtra("PACKAGENAME"));
        assertEquals(activity.getString(R.string.app_name), result.getStringExtra("DISPLAYNAME"));

        // The picker's result is fed back to the main activity by hand, which then opens the app
        // dialog and writes APPQR.png holding the market link for the package.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        idle();
        Dialog appDialog = ShadowDialog.getLatestDialog();
        assertNotNull(appDialog.findViewById(R.id.tb_select));
        assertEquals(activity.getString(R.string.qrcode_app_share_text) + ":" + activity.getString(R.string.app_name),
                ((TextView) appDialog.findViewById(R.id.text_app_name)).getText().toString());
        assertEquals("market://details?id=" + activity.getPackageName(), decodeFile("APPQR.png"));
    }
}
