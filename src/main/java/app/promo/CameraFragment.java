/*
 * Shows the scanner only once the camera permission is granted. On every resume it checks the
 * permission. If granted, it swaps the scanner fragment into the main frame. If not, and no
 * request has been made yet, it asks the system once and sets a flag. On later resumes with the
 * permission still missing, it shows one of two dialogs: a rationale dialog that closes the
 * activity, or one offering the app's settings page. All of this uses the activity captured in
 * onAttach, which the fragment lifecycle runs before onResume.
 */
package app.promo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import tw.norbelor.qrcode.barcode.ultra.R;
import tw.norbelor.qrcode.barcode.ultra.ScannerFragment;

/**
 * Checks the camera permission on each onResume call and opens ScannerFragment once it is granted.
 */
public class CameraFragment extends Fragment {
    /**
     * Host activity captured in onAttach. It is used for the permission checks, the dialogs, the
     * fragment transaction and finish(). It is protected so subclasses can reach it.
     */
    protected FragmentActivity activity;
    /**
     * True once the system permission request has been issued. It decides whether a denied resume
     * asks the system or shows a dialog.
     */
    private boolean permissionRequested;

    /**
     * Builds a new ScannerFragment and replaces whatever occupies R.id.main_frame, under the tag
     * "TAG_FRAGMENT".
     */
    public void openScannerFragment() {
        ScannerFragment scannerFragment = new ScannerFragment();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame, scannerFragment, "TAG_FRAGMENT");
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Request the camera once; after that explain the denial or point to the app settings
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager
                .PERMISSION_GRANTED) {
            // This is reached on a resume after the request was made, for example when the system
            // permission prompt closes and the fragment resumes with the camera still denied.
            if (permissionRequested) {
                // The rationale check is true after a plain denial and false when the user chose
                // not to be asked again. So this branch handles an ordinary refusal, and the else
                // branch handles a permanent one.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getString(R.string.app_permission_alert2));
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    // The dialog is not cancelable, so its single button, which finishes the
                    // activity, is the only way out.
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.dialog_ok, new DialogInterface
                            .OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Closes the host activity, since the scanner cannot run without the
                            // camera.
                            activity.finish();
                        }
                    });
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getString(R.string.app_permission_alert1));
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setCancelable(false);
                    // The positive choice opens this app's system settings page, where the
                    // permission can be granted by hand. On return the fragment resumes and checks
                    // again.
                    builder.setPositiveButton(R.string.dialog_yes, new DialogInterface
                            .OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            Intent intent = new Intent(android.provider.Settings
                                    .ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The "package:" URI tells the settings action which app's detail page
                            // to show.
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(R.string.dialog_ok, new DialogInterface
                            .OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // The negative choice closes the activity, as in the rationale dialog.
                            activity.finish();
                        }
                    });
                    builder.show();
                }
            } else {
                // Request code 6000 tags this request in the result delivered to the activity.
                // This fragment learns the outcome only by checking again on its next resume.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest
                        .permission.CAMERA}, 6000);
                // Set right after asking, because the system prompt pauses and then resumes the
                // fragment. Without the flag, each resume after a denial would ask again in a
                // loop.
                permissionRequested = true;
            }
        } else {
            // The permission is already held, so go straight to the scanner.
            openScannerFragment();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context given to onAttach is normally the host activity. The getActivity fallback
        // covers any other context type.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        if (activity == null && getActivity() instanceof FragmentActivity) {
            activity = getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each newly created fragment starts with no request issued, so it may ask the system
        // once.
        permissionRequested = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_camera, container, false);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
