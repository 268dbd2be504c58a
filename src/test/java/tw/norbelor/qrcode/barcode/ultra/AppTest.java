/*
 * Base for the Robolectric tests that drive the whole app. device runs before each test to fetch
 * the application and register one back-facing camera. A test then calls start, optionally
 * granting the camera permission, to build and set up MainFragmentActivity. scan fakes a camera
 * frame holding a generated barcode and waits for the result screen, while waitFor, idle and the
 * small helpers read the current fragment, started intents and the latest alert. start sets
 * controller and activity, so the helpers that use them need start to run first.
 */
package tw.norbelor.qrcode.barcode.ultra;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the device (a back camera), the app's start, and waiting for its threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected ActivityController<MainFragmentActivity> controller;
    protected MainFragmentActivity activity;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // ShadowCamera reports only the cameras added to it, so this gives the app a back camera
        // with id 0 to open.
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Launches the app as the launcher does and lets its start-up (billing, first screen) run. */
    protected MainFragmentActivity start(boolean cameraGranted) {
        if (cameraGranted) {
            // The permission is granted before the activity is built, so checks made during setup
            // already see it.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        // setup drives the activity through create, start, post-create, resume and visible, in
        // that order.
        controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: worker threads post their results to it. */
    protected void waitFor(BooleanSupplier condition) {
        // The limit is ten seconds of wall time. Each pass idles the main looper, checks the
        // condition and then sleeps 10 ms, so background threads can progress and post.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
    }

    /** Shows the code to the scanner's camera: one NV21 preview frame holding it. */
    protected void scan(String contents, BarcodeFormat format) throws Exception {
        waitFor(() -> screen() instanceof ScannerFragment);
        // The scanner's cameraManager field is read by reflection.
        CameraManager cameraManager = ReflectionHelpers.getField(screen(), "cameraManager");
        Camera.Size size = cameraManager.getCamera().getParameters().getPreviewSize();
        boolean square = format == BarcodeFormat.QR_CODE;
        // QR codes get a 240x240 matrix and other formats a 240x120 one.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, 240, square ? 240 : 120);
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter of the
        // pixels per channel, so the frame is width*height*3/2 bytes: a 640x480 preview gives
        // 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luma starts white, and the chroma bytes after width*height are set to the neutral 128,
        // so the frame is a gray-scale image.
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        // This centres the code, which only works when the preview is at least as large as the
        // matrix; each dark module sets its luma byte at row top+y, column left+x to 0.
        int left = (size.width - matrix.getWidth()) / 2;
        int top = (size.height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        // The frame is delivered as if the camera had produced it, and the test then waits until
        // the result screen replaces the scanner.
        shadowOf(cameraManager.getCamera()).invokePreviewCallback(frame);
        waitFor(() -> screen() instanceof ResultFragment);
    }

    protected void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        idle();
    }

    protected Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }
}
