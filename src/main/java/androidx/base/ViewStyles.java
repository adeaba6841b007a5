package androidx.base;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.github.tvbox.osc.ui.common.WidgetFactory;

/**
 * Rounded backgrounds and the TV focus look of the music surfaces, sized in dp.
 */
public final class ViewStyles {
    // The TV surfaces' palette: a dark green fill for focused or selected views, a lime rim for focus.
    public static final int HIGHLIGHT_FILL = 0xFF303C2E;
    public static final int FOCUS_STROKE = 0xFFD8E6AC;

    public static GradientDrawable createSolidBackground(Context context, int color, int radiusDp) {
        GradientDrawable drawable = ShapeFactory.solid(color);
        drawable.setCornerRadius(WidgetFactory.dpToPx(context, radiusDp));
        return drawable;
    }

    /** Clips the view to a rounded outline, so its background and focus scaling keep the corners. */
    public static void applyRadius(View view, int radiusDp) {
        int radius = WidgetFactory.dpToPx(view.getContext(), radiusDp);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    /** Shows the focus look now and again on every focus change. */
    public static void bindFocusBackground(View view, int radiusDp) {
        updateBackground(view, radiusDp);
        view.setOnFocusChangeListener((v, hasFocus) -> updateBackground(v, radiusDp));
    }

    /** Focused views get the fill and a 2 dp rim, selected ones the fill only, others nothing. */
    public static void updateBackground(View view, int radiusDp) {
        Context context = view.getContext();
        boolean focused = view.hasFocus();
        GradientDrawable background = createSolidBackground(context,
                focused || view.isSelected() ? HIGHLIGHT_FILL : 0, radiusDp);
        if (focused) background.setStroke(WidgetFactory.dpToPx(context, 2), FOCUS_STROKE);
        view.setBackground(background);
    }

    /** The nearest view of type, starting at view and going up its parents; null if none. */
    public static <T> T ancestor(View view, Class<T> type) {
        for (Object v = view; v != null; v = v instanceof View ? ((View) v).getParent() : null) {
            if (type.isInstance(v)) return type.cast(v);
        }
        return null;
    }
}
