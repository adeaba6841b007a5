package androidx.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Small layout and interpolation helpers of the music views.
 */
public final class MusicViewHelpers {
    /** Adds child to parent at width x height. */
    public static void addSized(int width, int height, ViewGroup parent, View child) {
        parent.addView(child, new LinearLayout.LayoutParams(width, height));
    }

    /** (a - b) * c + d: moves d by fraction c of the distance from b to a (a lerp when b == d). */
    public static float lerp(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }
}
