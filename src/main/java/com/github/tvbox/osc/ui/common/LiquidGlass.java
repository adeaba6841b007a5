/*
 * Installs LiquidGlassDrawable backgrounds on views that draw relative to a content root, only
 * from API 33 (TIRAMISU) upward. The view tag R.id.liquid_glass_style holds either the requested
 * GlassStyle or Boolean.FALSE. Boolean.FALSE is the opt-out marker written by reset, and apply and
 * setStyleTag both respect it. setStyleTag records a style on any API. applyToDescendants later
 * walks a tree and calls apply for each tagged view. apply also adds a scale animation on press
 * for clickable views when not in TV mode.
 */
package com.github.tvbox.osc.ui.common;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.base.ThemeUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.boxplayer.R;

public final class LiquidGlass {

    /**
     * CONTROL can be turned into CAPSULE, and FIELD is always excluded. DOCK, FIELD and PANEL
     * never get press feedback.
     */
    public enum GlassStyle {
        CONTROL,
        CAPSULE,
        ACCENT,
        PRIMARY,
        TV_PRIMARY,
        NAVIGATION,
        DOCK,
        CARD,
        PANEL,
        FIELD
    }

    public static void apply(View container, View contentRoot, GlassStyle style) {
        if (!isSupported() || container == null || contentRoot == null) {
            return;
        }
        // Excluded views and opted-out views are reset again, which also unbinds any glass
        // drawable they already carry.
        if (isExcluded(container, style) || Boolean.FALSE.equals(container.getTag(R.id.liquid_glass_style))) {
            reset(container);
            return;
        }
        // Example: a CONTROL request for a view whose background came from
        // GlassDrawables.applyCapsule becomes CAPSULE, so it keeps its capsule shape.
        GlassStyle effectiveStyle = style == GlassStyle.CONTROL && (container.getBackground() instanceof GlassDrawables.GlassStateListDrawable || container.getTag(R.id.liquid_glass_style) == GlassStyle.CAPSULE) ? GlassStyle.CAPSULE : style;
        // Skip views that live inside the content root itself
        for (ViewParent parent = container.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == contentRoot) {
                return;
            }
        }
        // The root itself is skipped as well, so it never gets a glass background.
        if (container == contentRoot) {
            return;
        }
        Drawable original = container.getBackground();
        boolean reuse = false;
        // A glass background already present is either reused as is, or replaced when the root or
        // style differs.
        if (original instanceof LiquidGlassDrawable) {
            LiquidGlassDrawable existing = (LiquidGlassDrawable) original;
            if (existing.rootView != contentRoot || existing.style != effectiveStyle) {
                // Before replacing, the old drawable is released and detached as a listener. The
                // drawable it wrapped is passed through unwrap and becomes the new original, so
                // glass is not stacked on glass.
                existing.release();
                container.removeOnAttachStateChangeListener(existing);
                original = LiquidGlassDrawable.unwrap(existing.wrappedDrawable);
            } else {
                // Same root and style: keep the current drawable
                reuse = true;
                if (container.isAttachedToWindow()) {
                    existing.registerPreDraw();
                }
            }
        }
        if (!reuse) {
            // setBackground can overwrite padding from the new drawable, so the padding is saved
            // and restored around it.
            int left = container.getPaddingLeft();
            int top = container.getPaddingTop();
            int right = container.getPaddingRight();
            int bottom = container.getPaddingBottom();
            LiquidGlassDrawable drawable = new LiquidGlassDrawable(container, contentRoot, effectiveStyle, original);
            container.setBackground(drawable);
            container.setPadding(left, top, right, bottom);
            // The drawable receives future attach and detach events. A view that is already
            // attached gets no attach callback for its current attachment, so registerPreDraw is
            // called directly below.
            container.addOnAttachStateChangeListener(drawable);
            if (container.isAttachedToWindow()) {
                drawable.registerPreDraw();
            }
        }
        // Press feedback applies only to clickable views outside DOCK, FIELD and PANEL, only when
        // ThemeUtils.isTvMode is false, and never replaces an existing StateListAnimator. Pressed scales to 97%
        // in 100 ms; release returns to 100% in 180 ms with a slight overshoot.
        if (style != GlassStyle.DOCK && style != GlassStyle.FIELD && style != GlassStyle.PANEL && container.isClickable() && !ThemeUtils.isTvMode(container.getContext())) {
            if (container.getStateListAnimator() == null) {
                AnimatorSet pressed = new AnimatorSet();
                pressed.playTogether(
                        ObjectAnimator.ofFloat(container, View.SCALE_X, 0.97f),
                        ObjectAnimator.ofFloat(container, View.SCALE_Y, 0.97f)
                );
                pressed.setDuration(100);
                AnimatorSet released = new AnimatorSet();
                released.playTogether(
                        ObjectAnimator.ofFloat(container, View.SCALE_X, 1.0f),
                        ObjectAnimator.ofFloat(container, View.SCALE_Y, 1.0f)
                );
                released.setDuration(180);
                released.setInterpolator(new OvershootInterpolator(0.65f));
                StateListAnimator animator = new StateListAnimator();
                // Both pressed and enabled are required, so a disabled view that is pressed falls
                // through to the empty state set and stays at full scale.
                animator.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
                animator.addState(new int[]{}, released);
                container.setStateListAnimator(animator);
            }
        }
    }

    /**
     * Works depth first. Only views whose tag is a GlassStyle are styled, and a Boolean.FALSE tag
     * is skipped. The walk still goes into every child group, including excluded ones such as
     * RecyclerView, so their tagged children are still reached.
     */
    public static void applyToDescendants(View container, View contentRoot) {
        if (!isSupported() || container == null || contentRoot == null || container == contentRoot) {
            return;
        }
        Object style = container.getTag(R.id.liquid_glass_style);
        if (style instanceof GlassStyle) {
            apply(container, contentRoot, (GlassStyle) style);
        }
        if (container instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) container;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyToDescendants(group.getChildAt(i), contentRoot);
            }
        }
    }

    /**
     * After this the view stays unstyled: apply and setStyleTag both skip a Boolean.FALSE tag
     * until it is replaced by other code.
     */
    public static void reset(View container) {
        if (container == null) {
            return;
        }
        container.setTag(R.id.liquid_glass_style, Boolean.FALSE);
        // Glass drawables are only installed on supported versions, so unbinding is only attempted
        // there.
        if (isSupported()) {
            LiquidGlassDrawable.unbind(container);
        }
    }

    /**
     * Only records the style, with no API check and no drawing. An existing Boolean.FALSE opt-out
     * is never overwritten.
     */
    public static void setStyleTag(View container, GlassStyle style) {
        if (container == null) {
            return;
        }
        if (isExcluded(container, style)) {
            reset(container);
            return;
        }
        if (!Boolean.FALSE.equals(container.getTag(R.id.liquid_glass_style))) {
            GlassStyle effectiveStyle = style == GlassStyle.CONTROL && (container.getBackground() instanceof GlassDrawables.GlassStateListDrawable || container.getTag(R.id.liquid_glass_style) == GlassStyle.CAPSULE) ? GlassStyle.CAPSULE : style;
            container.setTag(R.id.liquid_glass_style, effectiveStyle);
        }
    }

    public static Drawable createGlassDrawable(Context context, int cornerRadiusDp) {
        boolean dark = ThemeUtils.isDark(context);
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {
                dark ? 0xF02D2E31 : 0xF5FFFFFF,
                dark ? 0xE61D1E20 : 0xEBECEEF2
        });
        float density = context.getResources().getDisplayMetrics().density;
        drawable.setCornerRadius(cornerRadiusDp * density);
        // The stroke is at least one pixel: at density 1.0, round(0.75) = 1, and at density 2.0,
        // round(1.5) = 2.
        drawable.setStroke(Math.max(1, Math.round(0.75f * density)), dark ? 0x40FFFFFF : 0x24252A33);
        return drawable;
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * A FIELD style, text inputs and list or grid containers are never glassed, whatever style is
     * requested.
     */
    public static boolean isExcluded(View container, GlassStyle style) {
        return style == GlassStyle.FIELD
                || container instanceof EditText
                || container instanceof AdapterView
                || container instanceof RecyclerView;
    }
}
