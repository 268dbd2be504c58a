/*
 * Covers the scanner side of the app: camera permission handling, scanning into a result, history
 * rows, the torch, and decoding pictures picked from the gallery. Tests act through menu items,
 * key events and Robolectric shadows. They read back through those shadows, a fresh
 * HistoryDatabase, and private fields fetched by reflection. The helpers at the end write PNG
 * files into the cache dir and return them as the picker's result, so picture tests need no real
 * gallery.
 */
package tw.norbelor.qrcode.barcode.ultra;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import app.promo.CameraFragment;
import app.promo.HistoryDatabase;
import app.promo.HistoryItem;
import app.promo.ImageDecodeFragment;

import camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTest {
    @Test
    public void cameraPermissionAskedOnceThenScannerOpensWhenGranted() {
        // Without the camera permission the camera fragment stays on screen, and a single request
        // with code 6000 asks for CAMERA alone.
        start(false);
        assertTrue(screen() instanceof CameraFragment);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(6000, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // The grant is only noticed after a pause and resume. assertSame then proves that no
        // second request was made.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        controller.pause().resume();
        waitFor(() -> screen() instanceof ScannerFragment);
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deniedCameraOffersSettingsOrExplainsAndFinishes() {
        start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Resuming while still denied asks for nothing new. Instead the first alert offers this
        // package's app details settings page, and the activity keeps running.
        controller.pause().resume();
        idle();
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(activity.getString(R.string.app_permission_alert1), alertMessage());
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());
        assertFalse(activity.isFinishing());

        // Once the system reports that a rationale should be shown, the second alert explains
        // instead. Confirming it finishes the activity while the camera fragment is still the
        // screen.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        controller.pause().resume();
        idle();
        assertEquals(activity.getString(R.string.app_permission_alert2), alertMessage());
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(screen() instanceof CameraFragment);
    }

    @Test
    public void scannedCodeShownAndSavedOnce() throws Exception {
        start(true);
        // The result view shows the contents with the TEXT type. The history write lands later, so
        // its size is polled.
        scan("hello scan", BarcodeFormat.QR_CODE);
        assertEquals("hello scan", this.<TextView>view(R.id.resultConts).getText().toString());
        assertEquals("TEXT", this.<TextView>view(R.id.resultType).getText().toString());
        waitFor(() -> history().size() == 1);

        // the same code again, then another one whose row shows the earlier insert threads are done
        back();
        scan("hello scan", BarcodeFormat.QR_CODE);
        back();
        scan("other code", BarcodeFormat.QR_CODE);
        // Waiting for at least two rows and then asserting exactly two proves the repeated code
        // added no row. The query lists the newest row first.
        waitFor(() -> history().size() >= 2);
        List<HistoryItem> rows = history();
        assertEquals(2, rows.size());
        assertEquals("other code", rows.get(0).getResult().getText());
        assertEquals("hello scan", rows.get(1).getResult().getText());
    }

    @Test
    public void flashButtonAndTorchMenuSwitchTheTorch() {
        start(true);
        waitFor(() -> screen() instanceof ScannerFragment);
        // The flash button on the main frame and the torch menu item both toggle the same camera
        // between torch and off. The mode is read from the screen's private cameraManager.
        click(activity.findViewById(R.id.main_frame), R.id.flash_button);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        click(activity.findViewById(R.id.main_frame), R.id.flash_button);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());

        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_switch));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_switch));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());

        // After a pause and resume the viewfinder mask follows the new camera manager.
        controller.pause().resume();
        idle();
        assertSame(ReflectionHelpers.getField(screen(), "cameraManager"),
                ReflectionHelpers.getField(activity.findViewById(R.id.viewfinder_view), "cameraManager"));
    }

    @Test
    public void pictureFromGalleryIsDecoded() throws Exception {
        start(true);
        // The picker is started for a result with ACTION_PICK and needs no permission request. The
        // decoded text then appears on the image decode screen.
        Intent pick = pickPicture(qrPicture("from the gallery"));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(screen() instanceof ImageDecodeFragment);
        assertEquals("from the gallery", this.<TextView>view(R.id.resultConts).getText().toString());
    }

    @Test
    public void pictureWithoutCodeGivesFailedToDecodeAndScreenStays() throws Exception {
        start(true);
        waitFor(() -> screen() instanceof ScannerFragment);
        // An all-white 200x200 bitmap holds no code, so decoding ends in the failure alert and the
        // scanner stays.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        pickPicture(png(blank, "blank.png"));
        assertEquals(activity.getString(R.string.failed_to_decode), alertMessage());
        assertTrue(screen() instanceof ScannerFragment);
    }

    /**
     * Selects the picture menu item, takes the intent the activity started for a result, and
     * answers it with RESULT_OK and the given URI. The idle after each step lets the posted work
     * run before the caller checks the screen.
     */
    private Intent pickPicture(Uri picture) {
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_picture));
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
        return pick;
    }

    /**
     * Encodes the text as a 300x300 QR matrix and paints each set module black and every other
     * pixel white, then saves the bitmap as qr.png.
     */
    private Uri qrPicture(String text) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return png(bitmap, "qr.png");
    }

    /**
     * Writes the bitmap as PNG into the app's cache dir under the given name, replacing any
     * earlier file of that name, and returns a file URI. PNG is lossless, so the quality value of
     * 100 does not change the bytes.
     */
    private Uri png(Bitmap bitmap, String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @SuppressWarnings("unchecked")
    private List<HistoryItem> history() {
        // Opens a new helper on each call. The suppression covers treating the rows that query
        // returns as HistoryItem.
        return new HistoryDatabase(activity).query(false);
    }

    private String flashMode() {
        CameraManager cameraManager = ReflectionHelpers.getField(screen(), "cameraManager");
        return cameraManager.getCamera().getParameters().getFlashMode();
    }

    private void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * assertTrue fails if the button had no click listener. The idle afterwards lets the
     * listener's action run.
     */
    private void clickLatest(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.getButton(which).performClick());
        idle();
    }

    @SuppressWarnings("unchecked")
    private <T> T view(int id) {
        return (T) activity.findViewById(id);
    }
}
