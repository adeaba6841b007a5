/*
 * Creates dark rounded selector backgrounds and styled TextViews, with dp values turned into
 * pixels by dpToPx.
 */
package com.github.tvbox.osc.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import androidx.base.ViewBuilders;
import androidx.base.ThemeUtils;

public final class WidgetFactory {

    public static StateListDrawable createSelectorDrawable(Context context) {
        StateListDrawable drawable = new StateListDrawable();
        // The focused entry comes before pressed, and both use the selected variant. The empty
        // state set comes last, so it only applies when neither state is set.
        drawable.addState(new int[]{android.R.attr.state_focused}, createRoundedDrawable(context, true));
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundedDrawable(context, true));
        drawable.addState(new int[0], createRoundedDrawable(context, false));
        return drawable;
    }

    public static GradientDrawable createRoundedDrawable(Context context, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(selected ? 0xFF555558 : 0xFF222426);
        drawable.setCornerRadius(dpToPx(context, 8));
        // Selected gets a 2 dp stroke in the accent colour, and unselected gets a 1 dp stroke. At
        // density 1.5 these are 3 px and round(1.5) = 2 px.
        drawable.setStroke(dpToPx(context, selected ? 2 : 1), selected ? ThemeUtils.getAccentColor(context) : 0x304F555D);
        return drawable;
    }

    public static TextView createTextView(Context context, String text, int sp, boolean bold) {
        TextView textView = ViewBuilders.newTextView(context, text);
        // setTextSize with a single argument takes sp, so the size scales with the user's font
        // setting.
        textView.setTextSize(sp);
        textView.setTextColor(0xFFF5F5F7);
        // Without font padding, the added line spacing below is the only extra vertical space
        // between lines.
        textView.setIncludeFontPadding(false);
        textView.setLineSpacing(dpToPx(context, 3), 1.0f);
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
        return textView;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 8 dp at density 1.5 gives 12 px, and 3 dp at density 2.75
        // gives round(8.25) = 8 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
