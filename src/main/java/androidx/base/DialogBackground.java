package androidx.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The dark rounded panel behind a styled dialog's content.
 */
public final class DialogBackground {

    public static Drawable create(Context context) {
        return ViewStyles.createSolidBackground(context, 0xFF202020, 28);
    }
}
