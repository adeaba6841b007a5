package androidx.base;

import android.graphics.drawable.GradientDrawable;

/**
 * Plain shape drawables; callers add corners and strokes.
 */
public final class ShapeFactory {

    public static GradientDrawable solid(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        return drawable;
    }
}
