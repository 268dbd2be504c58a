package tw.norbelor.qrcode.barcode.ultra;

import androidx.fragment.app.Fragment;

import camera.CameraManager;

/**
 * The second scanner type MainFragmentActivity's torch lines look for.
 */
public class ScannerFragment2 extends Fragment {
    // Nothing in this version creates this fragment or sets cameraHolder.
    public CameraManager cameraHolder;
}
