/*
 * The constructor opens the camera, sets a centred square framing rectangle, turns the torch off
 * and starts the preview, reporting the outcome through Callback. onPreviewFrame hands a frame to
 * the single decoder thread only while no decode runs. decode posts a hit back to the main thread.
 * The decoding and done flags are shared by both threads, and done stops all frames after the
 * first hit or after release. bindControls ties the flash button and the seek bar to one torch
 * level.
 */
package camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.camera.view.PreviewView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import handler.ResultHandler;
import handler.ResultHandlerFactory;
import tw.norbelor.qrcode.barcode.ultra.R;

/**
 * Opens the back camera, shows its preview on the PreviewView's surface and decodes preview frames
 * (NV21) on one worker thread with ZXing over the framing rectangle until one holds a code. Also
 * drives the torch and its controls.
 */
public class CameraManager implements Camera.PreviewCallback {

    /**
     * onCameraError gets code 0 when no camera opened, and 1 with the IOException's message when
     * the preview surface could not be set.
     */
    public interface Callback {
        void onCameraError(int errorCode, String message);
        void onCameraStarted();
        void onDecoded(Result rawResult, ResultHandler handler, Bitmap barcodeImage);
    }

    private final Activity activity;
    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    private Rect framingRect;
    /**
     * Set on the main thread before a frame is queued and cleared by the decoder thread, so at
     * most one frame is in flight.
     */
    private volatile boolean decoding;
    /**
     * Once true it stays true for this instance; it is set by the first decoded code and by
     * release.
     */
    private volatile boolean done;
    /**
     * 0 means off; the camera only learns whether the level is above 0, and the level mirrors the
     * seek bar's progress.
     */
    private int torchLevel;
    private ImageView flashButton;
    private SeekBar torchBar;

    public CameraManager(Activity activity, PreviewView previewView, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        try {
            // A RuntimeException from opening, such as the camera being in use, is handled like
            // having no camera.
            camera = openBackCamera();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            callback.onCameraError(0, "The camera could not be opened.");
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // The side is five eighths of the shorter edge, centred: a 1280x720 preview gives side
        // 450, left 415 and top 135, so the rect is (415,135)-(865,585).
        int side = Math.min(previewWidth, previewHeight) * 5 / 8;
        int left = (previewWidth - side) / 2;
        int top = (previewHeight - side) / 2;
        framingRect = new Rect(left, top, left + side, top + side);
        setTorch(false);
        try {
            camera.setPreviewDisplay(previewView.getHolder());
        } catch (IOException e) {
            // Releases the camera before reporting, so the caller is left with isOpen false.
            release();
            callback.onCameraError(1, e.getMessage());
            return;
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
        callback.onCameraStarted();
    }

    private static Camera openBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first back-facing camera; if there is none, Camera.open() returns null, which
        // the constructor reports as error 0.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return Camera.open(id);
            }
        }
        return Camera.open();
    }

    /** Called on the main thread for each preview frame; frames that come while one is decoding are skipped. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // A running decode or an earlier hit drops this frame; the preview keeps going, so a later
        // frame is tried.
        if (done || decoding || camera == null) {
            return;
        }
        decoding = true;
        decoder.execute(new Runnable() {
            @Override public void run() {
                decode(data);
            }
        });
    }

    private void decode(byte[] data) {
        // Copied and clipped to the preview bounds so the crop never reaches outside the frame.
        Rect rect = new Rect(framingRect);
        rect.intersect(0, 0, previewWidth, previewHeight);
        try {
            // Reads only the luminance plane of the NV21 frame inside the rect, without mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                    rect.left, rect.top, rect.width(), rect.height(), false);
            final Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // Set before posting, so frames arriving in the meantime are skipped even after
            // decoding is cleared below.
            done = true;
            final Bitmap bitmap = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            mainHandler.post(new Runnable() {
                @Override public void run() {
                    // The camera may have been released between the post and this run; in that
                    // case the hit is dropped.
                    if (camera != null) {
                        callback.onDecoded(result, ResultHandlerFactory.create(activity, result), bitmap);
                    }
                }
            });
        } catch (ReaderException e) {
            // No code in this frame: the next one is tried.
        } finally {
            // Runs whether or not a code was found, clearing the reader's state and freeing the
            // decoder for the next frame.
            reader.reset();
            decoding = false;
        }
    }

    public void bindControls(ImageView flashButton, SeekBar torchBar) {
        this.flashButton = flashButton;
        this.torchBar = torchBar;
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // From 0 the torch goes to full, and from any level above 0 it goes off.
                setTorch(getTorchLevel() == 0);
            }
        });
        torchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Skips the echo of applyTorchLevel's own setProgress call.
                if (progress != torchLevel) {
                    applyTorchLevel(progress);
                }
            }
            @Override public void onStartTrackingTouch(SeekBar bar) {}
            @Override public void onStopTrackingTouch(SeekBar bar) {}
        });
        // Brings the newly bound icon and bar in line with the current level.
        applyTorchLevel(torchLevel);
    }

    public int getTorchLevel() {
        return torchLevel;
    }

    public void setTorch(boolean on) {
        // Full strength is the bar's max once controls are bound, else 100.
        applyTorchLevel(on ? (torchBar != null ? torchBar.getMax() : 100) : 0);
    }

    private void applyTorchLevel(int level) {
        // With no open camera nothing changes, not even torchLevel.
        if (camera == null) {
            return;
        }
        torchLevel = level;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(level > 0 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        if (flashButton != null) {
            flashButton.setImageResource(level > 0 ? R.drawable.ic_action_torch_on : R.drawable.ic_action_torch_off);
        }
        if (torchBar != null && torchBar.getProgress() != level) {
            torchBar.setProgress(level);
        }
    }

    public void release() {
        done = true;
        // A decode that is already running may still finish; its posted hit is dropped by the
        // camera null check.
        decoder.shutdownNow();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        torchLevel = 0;
    }

    public Rect getFramingRect() {
        return framingRect;
    }

    public Camera getCamera() {
        return camera;
    }

    public boolean isOpen() {
        return camera != null;
    }
}
