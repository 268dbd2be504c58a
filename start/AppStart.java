/*
 * Resolves the activity class by name from the package's launch intent, so the run follows
 * whatever the manifest declares as launcher. It builds that activity under Robolectric with a
 * back camera registered and CAMERA granted. After start-up it prints the class of the fragment
 * tagged TAG_FRAGMENT, prints the visible menu titles, and draws the decor view into a PNG.
 */
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, doing the host's part only: a device with a back camera and
 * the camera permission granted launches the manifest's launcher activity, lets its start-up run,
 * then prints the visible menu items and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The shadow camera then reports one back-facing camera at id 0.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Several idle passes give work posted during start-up a chance to run before the screen
        // is read.
        for (int i = 0; i < 5; i++) {
            shadowOf(app.getMainLooper()).idle();
        }

        Menu menu = shadowOf(activity).getOptionsMenu();
        System.out.println("Screen: " + ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("TAG_FRAGMENT").getClass().getSimpleName());
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                System.out.println("Menu item: " + menu.getItem(i).getTitle());
            }
        }

        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 1080x1920, so drawing it fills the
        // bitmap of the same size. The PNG goes under target relative to the working directory.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
