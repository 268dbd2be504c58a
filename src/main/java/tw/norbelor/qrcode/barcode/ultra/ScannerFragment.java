/*
 * Shows the camera preview for scanning and swaps itself out of main_frame, either for a
 * ResultFragment when a code is decoded or for CameraFragment when camera permission is missing. A
 * CameraManager is created on each resume and released on each pause, and CaptureLifecycle,
 * created in onCreate, is resumed, paused and released alongside it. onAttach must set activity
 * before onCreate, which uses it to build CaptureLifecycle.
 */
package tw.norbelor.qrcode.barcode.ultra;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.Result;
import handler.ResultHandler;
import camera.CameraManager;
import app.promo.CameraFragment;

public class ScannerFragment extends Fragment {
    /**
     * Set in onAttach and used by onCreate, onResume and the decode callback.
     */
    protected FragmentActivity activity;
    private PreviewView previewView;
    private View rootView;
    private XViewFinderMask viewFinderMask;
    private CameraManager cameraManager;
    private CaptureLifecycle captureLifecycle;

    /**
     * The result screen replaces this fragment in main_frame under the same tag. The swap is
     * posted through runOnUiThread.
     */
    private CameraManager.Callback captureCallback = new CameraManager.Callback() {
        // Camera errors and start events are ignored; only a decoded result changes the screen.
        @Override public void onCameraError(int cameraErrorCode, String errorMessage) {}
        @Override public void onCameraStarted() {}
        @Override public void onDecoded(final Result rawResult, final ResultHandler parsedResult, Bitmap barcodeImage) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ResultFragment resultFragment = new ResultFragment();
                    resultFragment.setBarcode(rawResult, parsedResult, true);
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.main_frame, resultFragment, "TAG_FRAGMENT");
                    transaction.commit();
                }
            });
        }
    };

    public ScannerFragment() {}

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // activity comes from the context when that is a FragmentActivity, otherwise from getActivity().
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }

        if (activity == null) {
            if (getActivity() instanceof FragmentActivity) {
                activity = getActivity();
            }
        }

        if (activity instanceof MainFragmentActivity) {
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the framework action bar and shows it only when the activity has one.
        if (activity != null && activity.getActionBar() != null) {
            activity.getActionBar().show();
        }

        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Built from the activity found in onAttach; onPause, onResume and onDestroy rely on it
        // being non-null.
        captureLifecycle = new CaptureLifecycle(activity);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scanner, container, false);
        return rootView;
    }

    @Override public void onDestroy() {
        // Runs after onPause has already released the camera manager.
        captureLifecycle.release();
        super.onDestroy();
    }

    /**
     * cameraManager is released and cleared here, so getTorchLevel returns 0 and setTorch does
     * nothing until onResume creates a new one.
     */
    @Override public void onPause() {
        if (cameraManager != null) {
            cameraManager.release();
            cameraManager = null;
        }
        captureLifecycle.pause();
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();

        boolean hasPermission = true;
        // Checked on every resume; without permission the fragment replaces itself and returns, so
        // cameraManager stays null, getTorchLevel returns 0 and captureLifecycle is not resumed.
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            hasPermission = false;
        }

        if (!hasPermission) {
            CameraFragment cameraFragment = new CameraFragment();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_frame, cameraFragment, "TAG_FRAGMENT");
            transaction.commit();
            return;
        }

        // Views are looked up again and a fresh CameraManager is built each time, because onPause
        // discards the previous one.
        previewView = (PreviewView) rootView.findViewById(R.id.preview_view);
        ImageView flashButton = (ImageView) rootView.findViewById(R.id.flash_button);
        SeekBar torchBar = (SeekBar) rootView.findViewById(R.id.torchBar);
        cameraManager = new CameraManager(activity, previewView, captureCallback);
        cameraManager.bindControls(flashButton, torchBar);

        // The viewfinder mask is looked up only on the first pass and given each new CameraManager.
        if (viewFinderMask == null && cameraManager != null) {
            viewFinderMask = (XViewFinderMask) rootView.findViewById(R.id.viewfinder_view);
        }
        viewFinderMask.setCameraManager(cameraManager);
        captureLifecycle.resume();
    }

    /**
     * Returns 0 whenever no camera manager exists, such as while paused or before permission is
     * granted.
     */
    public int getTorchLevel() {
        if (cameraManager == null) {
            return 0;
        }
        return cameraManager.getTorchLevel();
    }

    public void setTorch(boolean on) {
        if (cameraManager == null) {
            return;
        }
        cameraManager.setTorch(on);
    }
}
