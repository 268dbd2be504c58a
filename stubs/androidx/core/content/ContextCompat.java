// Stand-in for AndroidX ContextCompat (androidx.core.content): getDrawable and checkSelfPermission.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Process;

public final class ContextCompat {
    private ContextCompat() {}

    /**
     * Unlike AndroidX, no fallback below API 21.
     */
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
