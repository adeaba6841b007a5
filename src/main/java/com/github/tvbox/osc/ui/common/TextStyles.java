/*
 * Sets fixed text colours and sizes for titles and subtitles, using smaller sp sizes in TV mode.
 * It also gives a view a rounded, dark panel background with the PANEL glass style. The panel is
 * applied only when the context is a DirectPlayActivity.
 */
package com.github.tvbox.osc.ui.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.base.ShapeFactory;
import androidx.base.ThemeUtils;

import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;

public final class TextStyles {

    public static void styleTitle(TextView textView) {
        textView.setTextColor(0xFFFFFFFF);
        // Sizes are in sp and are smaller when ThemeUtils.isTvMode is true.
        textView.setTextSize(ThemeUtils.isTvMode(textView.getContext()) ? 14 : 17);
    }

    public static void styleSubtitle(TextView textView) {
        textView.setTextColor(0xFFB8B8BE);
        textView.setTextSize(ThemeUtils.isTvMode(textView.getContext()) ? 11 : 14);
    }

    public static void applyPanelBackground(View view, float density) {
        if (view == null) {
            return;
        }
        GradientDrawable background = ShapeFactory.solid(0xF21B1B1E);
        // The radius is 24 dp rounded to whole pixels: at density 2.625, that is 63 px.
        background.setCornerRadius(Math.round(24 * density));
        view.setBackground(background);
        LiquidGlassHelper.applyStyle(view, LiquidGlass.GlassStyle.PANEL);
        LiquidGlassHelper.bindScene(view);
    }

    /**
     * Any other context, including a wrapper around a DirectPlayActivity, leaves the view
     * unchanged.
     */
    public static void applyPanelIfDirectPlay(Context context, View view) {
        if (context instanceof DirectPlayActivity) {
            applyPanelBackground(view, context.getResources().getDisplayMetrics().density);
        }
    }
}
