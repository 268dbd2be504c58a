// Stand-in for the AndroidX compat helpers ContextCompat.getDrawable / checkSelfPermission
// (androidx.core.content.ContextCompat), under the name the app calls.
package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Process;

public final class DrawableLoader {
    private DrawableLoader() {}

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
