/*
 * Applies theme colours and state-based backgrounds to view trees. applyStyle gives the root a
 * glass background, recolours every descendant through applyThemeRecursive, and then applies the
 * PANEL glass style and binds the scene. EditTexts and the interactive TextViews it reframes are
 * tagged with liquid_glass_style FALSE. applyButtonStyle gives one view an accent focus and press
 * frame, and applyTextColors then makes its text, and every TextView below it, switch to the
 * contrast colour in those states.
 */
package com.github.tvbox.osc.ui.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.base.ShapeFactory;
import androidx.base.ThemeUtils;

import com.boxplayer.R;

public final class ViewStyler {

    /**
     * A null root is ignored. hasTitle is passed down unchanged and decides whether interactive
     * TextViews also react to focus.
     */
    public static void applyStyle(Context ctx, View root, int bgCol, boolean hasTitle) {
        if (root == null) return;
        root.setBackground(com.github.tvbox.osc.ui.common.LiquidGlass.createGlassDrawable(ctx, bgCol));
        applyThemeRecursive(ctx, root, hasTitle);
        com.github.tvbox.osc.ui.common.LiquidGlassHelper.applyStyle(root, com.github.tvbox.osc.ui.common.LiquidGlass.GlassStyle.PANEL);
        com.github.tvbox.osc.ui.common.LiquidGlassHelper.bindScene(root);
    }

    public static void applyThemeRecursive(Context ctx, View view, boolean hasTitle) {
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            // Padding is saved first and restored after setBackground, because a new background
            // can replace the padding with the drawable's own.
            int pl = edit.getPaddingLeft(), pt = edit.getPaddingTop(); int pr = edit.getPaddingRight(), pb = edit.getPaddingBottom();
            edit.setTextColor(ThemeUtils.getTextColor(ctx));
            edit.setHintTextColor(ThemeUtils.getHintColor(ctx));
            // Only TV mode adds the focused stroke frame. The old background stays as the default
            // state, or a transparent one if there was none.
            if (ThemeUtils.isTvMode(ctx)) {
                Drawable bg = edit.getBackground();
                StateListDrawable selector = new StateListDrawable(); selector.addState(new int[]{android.R.attr.state_focused}, createStrokeDrawable(ctx, ThemeUtils.getSurfaceColor(ctx), ThemeUtils.getAccentColor(ctx), 2));
                selector.addState(new int[]{}, bg != null ? bg : new ColorDrawable(Color.TRANSPARENT)); edit.setBackground(selector);
            }
            edit.setPadding(pl, pt, pr, pb); edit.setTag(R.id.liquid_glass_style, Boolean.FALSE);
        } else if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // A TextView already on a glass state drawable keeps its background and gets only the
            // plain text colour.
            if (tv.getBackground() instanceof GlassDrawables.GlassStateListDrawable) {
                tv.setTextColor(ThemeUtils.getTextColor(ctx));
            } else {
                // Static labels get only the text colour, while focusable or clickable ones get a
                // colour state list and a matching stroke frame.
                boolean interactive = tv.isFocusable() || tv.isClickable();
                if (!interactive) {
                    tv.setTextColor(ThemeUtils.getTextColor(ctx));
                } else {
                    int acc = ThemeUtils.getAccentColor(ctx);
                    int[][] states; int[] colors;
                    // With hasTitle, focus and press both switch the text to the accent's contrast
                    // colour. Without it only press does, so focus alone leaves the default
                    // colour.
                    if (hasTitle) {
                        states = new int[][]{{android.R.attr.state_focused}, {android.R.attr.state_pressed}, new int[]{}}; colors = new int[]{ThemeUtils.getContrastColor(acc), ThemeUtils.getContrastColor(acc), ThemeUtils.getTextColor(ctx)};
                    } else {
                        states = new int[][]{{android.R.attr.state_pressed}, new int[]{}}; colors = new int[]{ThemeUtils.getContrastColor(acc), ThemeUtils.getTextColor(ctx)};
                    }
                    tv.setTextColor(new ColorStateList(states, colors));
                    StateListDrawable selector = new StateListDrawable();
                    if (hasTitle) {
                        selector.addState(new int[]{android.R.attr.state_focused}, createStrokeDrawable(ctx, acc, acc, 2));
                    }
                    // The press frame uses a 1dp stroke, while the focus frame above uses 2dp.
                    selector.addState(new int[]{android.R.attr.state_pressed}, createStrokeDrawable(ctx, acc, acc, 1));
                    selector.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
                    tv.setBackground(selector);
                    tv.setTag(R.id.liquid_glass_style, Boolean.FALSE);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            // Children are visited depth first with the same hasTitle, after their parent has been
            // styled.
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyThemeRecursive(ctx, vg.getChildAt(i), hasTitle);
            }
        }
    }

    /**
     * The corner radius is fixed at 12dp and the stroke width is dp, both rounded to pixels. At
     * density 2, dp = 2 gives a 4px stroke and a 24px radius.
     */
    public static Drawable createStrokeDrawable(Context ctx, int fill, int stroke, int dp) {
        GradientDrawable d = ShapeFactory.solid(fill);
        d.setCornerRadius(Math.round(12 * ctx.getResources().getDisplayMetrics().density));
        d.setStroke(Math.round(dp * ctx.getResources().getDisplayMetrics().density), stroke);
        return d;
    }

    public static void applyButtonStyle(Context ctx, View v) {
        int acc = ThemeUtils.getAccentColor(ctx);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_focused}, createStrokeDrawable(ctx, acc, acc, 2));
        selector.addState(new int[]{android.R.attr.state_pressed}, createStrokeDrawable(ctx, acc, acc, 1));
        selector.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        v.setBackground(selector);
        v.setTag(R.id.liquid_glass_style, Boolean.FALSE);
        // hasFocus is false for the root, so the view itself keeps its own state while all its
        // descendants mirror it.
        applyTextColors(v, acc, false);
    }

    /**
     * Keeps each TextView's current colour as the default and uses the accent's contrast colour
     * when focused or pressed. Descendants are called with hasFocus true, so they copy their
     * parent's drawable state and change colour when the parent is focused or pressed.
     */
    public static void applyTextColors(View view, int acc, boolean hasFocus) {
        if (hasFocus) view.setDuplicateParentStateEnabled(true);
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // This is the colour for the view's present state, so a view that is already focused
            // when this is called keeps its contrast colour as the default.
            int normal = tv.getCurrentTextColor();
            tv.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_focused}, {android.R.attr.state_pressed}, new int[]{}}, new int[]{ThemeUtils.getContrastColor(acc), ThemeUtils.getContrastColor(acc), normal}));
        }
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) applyTextColors(vg.getChildAt(i), acc, true);
        }
    }
}
