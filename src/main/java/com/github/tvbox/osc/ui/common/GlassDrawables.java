/*
 * Builds pill-shaped backgrounds for buttons and capsule controls, plus a helper that sizes icon
 * views. Each background is a GlassStateListDrawable with three states: pressed, then focused,
 * both using the highlighted variant, then an empty state set added last. A StateListDrawable
 * picks the first entry that matches, so the empty set acts as the fallback. The
 * GlassStateListDrawable type is also a marker: LiquidGlass upgrades a CONTROL request to CAPSULE
 * when it finds one as a view's background.
 */
package com.github.tvbox.osc.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.base.ThemeUtils;
import androidx.base.TextThemeHelpers;

public final class GlassDrawables {

    /**
     * Colours come from the view's own context, so the light or dark variant follows the theme
     * that view was inflated with.
     */
    public static void applyCapsule(View view) {
        Context context = view.getContext();
        boolean dark = ThemeUtils.isDark(context);
        GlassStateListDrawable drawable = new GlassStateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, createCapsuleGradient(context, dark, true));
        drawable.addState(new int[]{android.R.attr.state_focused}, createCapsuleGradient(context, dark, true));
        drawable.addState(new int[]{}, createCapsuleGradient(context, dark, false));
        // setBackground can replace a view's padding with the background's own padding, so the
        // current padding is saved here and written back after.
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackground(drawable);
        view.setPadding(left, top, right, bottom);
        // The capsule is dark or light with the theme (TV is dark): its text follows, as ViewStyler's does.
        if (view instanceof TextView) ((TextView) view).setTextColor(ThemeUtils.getTextColor(context));
        LiquidGlassHelper.applyStyle(view, LiquidGlass.GlassStyle.CAPSULE);
    }

    /**
     * The result is not attached to any view; the caller sets it as a background and keeps its own
     * padding.
     */
    public static Drawable createButtonDrawable(Context context, boolean accent) {
        // When accent is true, the accent colours are used regardless of ThemeUtils.isDark. This value becomes
        // createSolidCapsule's accent flag.
        boolean dark = accent || ThemeUtils.isDark(context);
        GlassStateListDrawable drawable = new GlassStateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, createSolidCapsule(context, dark, true));
        drawable.addState(new int[]{android.R.attr.state_focused}, createSolidCapsule(context, dark, true));
        drawable.addState(new int[]{}, createSolidCapsule(context, dark, false));
        return drawable;
    }

    public static void styleIconView(ImageView imageView) {
        float density = imageView.getResources().getDisplayMetrics().density;
        // At density 2.0 this gives 18 px padding on each side and a minimum size of 80 by 80 px.
        int small = Math.round(9 * density);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(small, small, small, small);
        imageView.setMinimumWidth(Math.round(40 * density));
        imageView.setMinimumHeight(Math.round(40 * density));
    }

    public static Drawable createCapsuleGradient(Context context, boolean dark, boolean pressed) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, dark ? new int[]{
                pressed ? 0xD94B5059 : 0xC9363941,
                pressed ? 0xC932353D : 0xAD202228
        } : new int[]{
                pressed ? 0xF2FFFFFF : 0xE6FFFFFF,
                pressed ? 0xD9D8DEE7 : 0xBFDDE3EC
        });
        float density = context.getResources().getDisplayMetrics().density;
        // A radius far larger than any control makes both ends fully round, whatever the view's
        // height.
        drawable.setCornerRadius(1000 * density);
        // Math.max keeps the stroke at least one pixel: at density 0.4 the unpressed width rounds
        // to 0 and becomes 1; at density 0.75 the pressed width is round(1.5) = 2.
        drawable.setStroke(Math.max(1, Math.round(density * (pressed ? 2 : 1))), pressed ? ThemeUtils.getAccentColor(context) : dark ? 0x55FFFFFF : 0x30212C3D);
        return drawable;
    }

    public static Drawable createSolidCapsule(Context context, boolean accent, boolean pressed) {
        GradientDrawable drawable = new GradientDrawable();
        // With accent true the fill is a fixed colour that ignores the theme; otherwise it comes
        // from the theme's surface colour or its pressed variant.
        drawable.setColor(accent ? (pressed ? 0xFF2C2C2C : 0xF51C1C1C) : (pressed ? TextThemeHelpers.pressedSurfaceColor(context) : ThemeUtils.getSurfaceColor(context)));
        drawable.setCornerRadius(1000 * context.getResources().getDisplayMetrics().density);
        drawable.setStroke(Math.max(1, Math.round(context.getResources().getDisplayMetrics().density)), accent ? Color.argb(48, 255, 255, 255) : Color.argb(24, 30, 35, 45));
        return drawable;
    }

    /**
     * Adds no behaviour; only its type matters, because LiquidGlass.apply and setStyleTag check
     * for it with instanceof.
     */
    public static final class GlassStateListDrawable extends StateListDrawable {
    }
}
