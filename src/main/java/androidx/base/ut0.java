package androidx.base;

import android.content.Context;

/** Page measures. */
public final class ut0 {
    /** The padding around a page's content: 16 dp in pixels. */
    public static int a(Context context) {
        return Math.round(16 * context.getResources().getDisplayMetrics().density);
    }
}
