package androidx.base;

import android.content.Context;

import com.github.tvbox.osc.ui.common.WidgetFactory;

/** Page measures. */
public final class PageMeasures {
    /** The padding around a page's content: 16 dp in pixels. */
    public static int contentPadding(Context context) {
        return WidgetFactory.dpToPx(context, 16);
    }
}
