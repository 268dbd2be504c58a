/*
 * Draws a scanner overlay. setCameraManager records the camera's preview size, and onDraw maps the
 * manager's framing rectangle from preview pixels to view pixels, dims the four bands around it
 * and strokes its border. Until a manager with an open camera has been set, previewWidth and
 * previewHeight stay zero and nothing is drawn. A camera opened after the call is not picked up
 * unless setCameraManager runs again.
 */
package tw.norbelor.qrcode.barcode.ultra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import camera.CameraManager;

/**
 * Shades the preview outside the camera manager's framing rectangle and outlines it. The rectangle
 * is in preview coordinates and is scaled to this view's size.
 */
public class XViewFinderMask extends View {
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();
    private CameraManager cameraManager;
    private int previewWidth;
    private int previewHeight;

    public XViewFinderMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 0x80000000 is ARGB black at half alpha, so the preview stays visible under the mask.
        maskPaint.setColor(0x80000000);
        framePaint.setColor(Color.GREEN);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        if (cameraManager != null && cameraManager.isOpen()) {
            Camera.Size size = cameraManager.getCamera().getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
        if (frame == null || previewWidth == 0 || previewHeight == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The axes scale separately, so a 640x480 preview in a 1080x1920 view gives scaleX 1.6875
        // and scaleY 4, and the frame stretches with the view.
        float scaleX = width / (float) previewWidth;
        float scaleY = height / (float) previewHeight;
        float left = frame.left * scaleX;
        float top = frame.top * scaleY;
        float right = frame.right * scaleX;
        float bottom = frame.bottom * scaleY;

        // The top and bottom bands span the full width, while the side bands cover only the
        // frame's height, so no area is dimmed twice.
        canvas.drawRect(0, 0, width, top, maskPaint);
        canvas.drawRect(0, top, left, bottom, maskPaint);
        canvas.drawRect(right, top, width, bottom, maskPaint);
        canvas.drawRect(0, bottom, width, height, maskPaint);
        canvas.drawRect(left, top, right, bottom, framePaint);
    }
}
