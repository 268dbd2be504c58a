// Stand-in for CameraX's PreviewView (androidx.camera.view): the surface in the scanner layout
// that the camera manager draws the preview on (through getHolder()).
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class PreviewView extends SurfaceView {
    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
