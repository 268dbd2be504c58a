/*
 * Contract for whatever hosts scanning: it supplies the viewfinder, handler and capture manager,
 * and receives each decoded result with its bitmap.
 */
package app.promo;

import capture.CaptureManager;

import android.graphics.Bitmap;
import android.os.Handler;

import tw.norbelor.qrcode.barcode.ultra.ViewfinderView;

import scan.ScanResult;

public interface ScanHost {
    ViewfinderView getViewfinder();

    Handler getHandler();

    CaptureManager getCaptureManager();

    void onResult(ScanResult rawResult, Bitmap barcode);
}
