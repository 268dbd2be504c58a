/*
 * Drives the result screen end to end under Robolectric. Each test starts the app, scans a code,
 * then clicks the result view's buttons and checks what follows: the intent started, the
 * clipboard, the history rows or the dialogs that appear. The show helper is the shared entry
 * point. Tests scan several codes in a row, so show first presses back whenever a result is still
 * on screen, letting the next scan begin from the scanner. press pairs a click with the intent
 * nextStarted returns after it, so intents are checked in the order the buttons were pressed.
 */
package tw.norbelor.qrcode.barcode.ultra;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.promo.HistoryDatabase;
import app.promo.HistoryItem;
import bookserver.BookServer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The result screen's buttons, reached through the camera. */
public class ResultScreenTest extends AppTest {
    /** Goes back to the scanner when a result is shown, then scans the code; returns the result view. */
    private View show(String contents, BarcodeFormat format) throws Exception {
        // Only a later call in a test finds a ResultFragment here. Without the back press, the
        // next scan would be attempted while the result, not the scanner, is on screen.
        if (screen() instanceof ResultFragment) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idle();
        }
        scan(contents, format);
        // The root is the fragment's own view, so the id lookups in the tests find the result
        // screen's buttons and texts.
        return screen().getView();
    }

    /**
     * Used only for buttons expected to start an activity. Buttons that start nothing, such as
     * copy, are clicked with click instead.
     */
    private Intent press(View root, int id) {
        click(root, id);
        return nextStarted();
    }

    /**
     * The displayed contents. Later assertions compare intent extras and fetched book details
     * against this text.
     */
    private String shown(View root) {
        return ((TextView) root.findViewById(R.id.resultConts)).getText().toString();
    }

    /**
     * Reads only the first item of the primary clip, so it is called right after a button that
     * copies something.
     */
    private String clipboard() {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Turns the PNG the app wrote back into a bitmap, then copies its pixels into an int array
     * with a stride equal to the width. ZXing's multi-format reader then decodes them with the
     * try-harder hint, so the test checks what the saved image encodes. Decoding throws if no code
     * is found.
     */
    private static Result decodePng(File file) throws Exception {
        Bitmap b = BitmapFactory.decodeFile(file.getPath());
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))), Map.of(DecodeHintType.TRY_HARDER, true));
    }

    @Test
    public void urlOpensLinkAndSearchesShownText() throws Exception {
        start(true);
        View root = show("https://example.org/a", BarcodeFormat.QR_CODE);
        // The URL is classified as URI, which gives the first button an open-link action on the
        // exact contents.
        assertEquals("URI", ((TextView) root.findViewById(R.id.resultType)).getText().toString());
        Intent open = press(root, R.id.ViewFirstButton);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.org/a", open.getDataString());
        // The second button searches for the raw contents URL-encoded: ':' becomes %3A and each
        // '/' becomes %2F.
        assertEquals("http://www.google.com/m/products?q=https%3A%2F%2Fexample.org%2Fa",
                press(root, R.id.ViewSecondButton).getDataString());
        // With activity checking on, Robolectric refuses intents that no app resolves. The next
        // click must therefore end in the no-app alert rather than an exception.
        shadowOf(app).checkActivities(true);
        click(root, R.id.ViewFirstButton);
        assertEquals("no app handles it: said, no crash", activity.getString(R.string.no_app_found), alertMessage());
    }

    @Test
    public void linkInTextIsExtractedAndPlainTextSearches() throws Exception {
        start(true);
        View root = show("see HTTP://example.org/x?y=1 now", BarcodeFormat.QR_CODE);
        assertEquals(activity.getString(R.string.open_link),
                ((TextView) root.findViewById(R.id.ViewFirstButton)).getText().toString());
        assertEquals("http://example.org/x?y=1", press(root, R.id.ViewFirstButton).getDataString());

        // Text without a link turns the first button into search. The q parameter decodes back to
        // the original, so '&' and '#' survive the round trip.
        root = show("Fish & chips #2", BarcodeFormat.QR_CODE);
        assertEquals(activity.getString(R.string.search),
                ((TextView) root.findViewById(R.id.ViewFirstButton)).getText().toString());
        assertEquals("Fish & chips #2", press(root, R.id.ViewFirstButton).getData().getQueryParameter("q"));
    }

    @Test
    public void typedResultsStartTheirApps() throws Exception {
        start(true);
        View root = show("tel:+15551234", BarcodeFormat.QR_CODE);
        Intent dial = press(root, R.id.ViewFirstButton);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15551234", dial.getDataString());

        // Everything after the second colon moves into the sms_body extra, leaving only
        // smsto:+15551234 as data.
        root = show("smsto:+15551234:hello", BarcodeFormat.QR_CODE);
        Intent sms = press(root, R.id.ViewFirstButton);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+15551234", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));

        // For mailto the compose action is on the second button. The address becomes a one-element
        // EXTRA_EMAIL array and the subject parameter becomes EXTRA_SUBJECT.
        root = show("mailto:a@example.org?subject=Hi&body=B", BarcodeFormat.QR_CODE);
        Intent mail = press(root, R.id.ViewSecondButton);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"a@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        root = show("geo:25.03,121.56", BarcodeFormat.QR_CODE);
        // The coordinates are repeated as a q query: geo:25.03,121.56 becomes
        // geo:25.03,121.56?q=25.03,121.56.
        assertEquals("geo:25.03,121.56?q=25.03,121.56", press(root, R.id.ViewFirstButton).getDataString());

        // The first button inserts a contact from the N and TEL fields. The second maps the ADR
        // field through geo:0,0 with a form-encoded query, where spaces become '+' and '#' becomes
        // %23.
        root = show("MECARD:N:John Doe;TEL:5551234;ADR:1 Main St #4;;", BarcodeFormat.QR_CODE);
        Intent add = press(root, R.id.ViewFirstButton);
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        assertEquals("John Doe", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("5551234", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("geo:0,0?q=1+Main+St+%234", press(root, R.id.ViewSecondButton).getDataString());

        // Calendar: send e-mail goes to the first address in the shown text, cut at the spaces.
        root = show("BEGIN:VEVENT\nSUMMARY:Meet\nDTSTART:20250101T100000Z\n"
                + "DESCRIPTION:mail: bob@example.org or amy@example.org\nEND:VEVENT", BarcodeFormat.QR_CODE);
        assertEquals("CALENDAR", ((TextView) root.findViewById(R.id.resultType)).getText().toString());
        Intent compose = press(root, R.id.ViewFirstButton);
        assertEquals(Intent.ACTION_SENDTO, compose.getAction());
        assertArrayEquals(new String[]{"bob@example.org"}, compose.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail body is the whole shown text, not just the DESCRIPTION value.
        assertEquals(shown(root), compose.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void wifiConnectCopiesPasswordAndOpensSettings() throws Exception {
        start(true);
        // Connecting opens the system Wi-Fi settings, and the P field's value ends up on the
        // clipboard.
        View root = show("WIFI:S:Home;T:WPA;P:secret;;", BarcodeFormat.QR_CODE);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, press(root, R.id.ViewFirstButton).getAction());
        assertEquals("secret", clipboard());
    }

    @Test
    public void isbnBuysAndLooksUpBookDetails() throws Exception {
        // Port 0 lets the server take any free port. The real port is then stored as
        // BOOKS_API_BASE before start, and commit writes it synchronously so the value is already
        // there when the app reads it.
        BookServer server = new BookServer(0, new File("stubs/bookserver/catalogue.tsv"));
        server.start();
        try {
            app.getSharedPreferences("APPDATA", Context.MODE_PRIVATE).edit()
                    .putString("BOOKS_API_BASE", "http://127.0.0.1:" + server.getPort()).commit();
            start(true);
            // The 13 digits of the EAN-13 code are used as an ISBN in the books link.
            View root = show("9780141439518", BarcodeFormat.EAN_13);
            assertEquals("http://books.google.com/books?vid=isbn9780141439518",
                    press(root, R.id.ViewFirstButton).getDataString());
            // The title arrives asynchronously, so both the shown details and the single history
            // row are polled until they contain it.
            waitFor(() -> shown(root).contains("Pride and Prejudice"));
            HistoryDatabase history = new HistoryDatabase(activity);
            waitFor(() -> {
                List<?> rows = history.query(false);
                return rows.size() == 1 && ((HistoryItem) rows.get(0)).getDisplay().contains("Pride and Prejudice");
            });
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port bound for
            // later tests.
            server.stop();
        }
    }

    @Test
    public void copyAndShareAsPngWithCode93FallBack() throws Exception {
        start(true);
        View root = show("AB_1", BarcodeFormat.CODE_93);
        // Copy starts no activity, so it is clicked directly and checked through the clipboard.
        click(root, R.id.ViewActionButton);
        assertEquals("AB_1", clipboard());
        assertEquals("product search", "http://www.google.com/m/products?q=AB_1",
                press(root, R.id.ViewFirstButton).getDataString());

        // The share image is always written to this path in the external cache, and the second
        // image at the end of the test overwrites it.
        File png = new File(activity.getExternalCacheDir(), "TEXTQR.png");
        click(root, R.id.ViewThirdButton);
        Result image = decodePng(png);
        assertEquals("AB_1", image.getText());
        // Code 93's character set has no '_', so the image for AB_1 is written as Code 128
        // instead.
        assertEquals(BarcodeFormat.CODE_128, image.getBarcodeFormat());

        // The image opens in a dialog whose share button starts invisible and appears after a
        // delay. press targets the dialog's decor view because that button is not under the result
        // root.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View share = dialog.findViewById(R.id.btnshare);
        assertEquals(View.INVISIBLE, share.getVisibility());
        waitFor(() -> share.getVisibility() == View.VISIBLE);
        Intent chooser = press(dialog.getWindow().getDecorView(), R.id.btnshare);
        assertFalse(dialog.isShowing());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent. Its stream URI goes through the app's file provider
        // authority, and reading it back must give exactly the bytes of the cached PNG.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("tw.norbelor.qrcode.barcode.ultra.fileprovider", stream.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }

        // With '-' instead of '_' the text fits Code 93, so the requested format is kept.
        root = show("AB-1", BarcodeFormat.CODE_93);
        click(root, R.id.ViewThirdButton);
        assertEquals(BarcodeFormat.CODE_93, decodePng(png).getBarcodeFormat());
    }

    @Test
    public void exitButtonShowsPromoDialogWithDelayedClose() throws Exception {
        start(true);
        View root = show("hello", BarcodeFormat.QR_CODE);
        // Cancel opens a dialog whose ad placeholder holds the flashlight promo. Its close button
        // is invisible at first, becomes visible after a delay, and clicking it dismisses the
        // dialog.
        click(root, R.id.ViewCancelButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView promo = dialog.findViewById(R.id.adPlaceholder).findViewById(R.id.promoTitle);
        assertEquals(activity.getString(R.string.flashlight_promo_title), promo.getText().toString());
        View close = dialog.findViewById(R.id.btncancel);
        assertEquals(View.INVISIBLE, close.getVisibility());
        waitFor(() -> close.getVisibility() == View.VISIBLE);
        click(dialog.getWindow().getDecorView(), R.id.btncancel);
        assertFalse(dialog.isShowing());
    }
}
