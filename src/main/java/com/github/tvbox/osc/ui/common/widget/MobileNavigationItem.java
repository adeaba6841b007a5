/*
 * Builds a bottom-navigation style item: a vertical stack of an icon in a fixed-size container
 * above a one-line label, clickable, focusable and at least 56 dp tall. Setters switch the sizes
 * between labelled, label-hidden and icon-only layouts. setStandaloneAction gives the icon
 * container its own rounded, outlined background. setSelected repaints the item from ThemeUtils
 * colours: a rounded pill behind a selected item with accent or faded tints, or fixed text colours
 * for a standalone action. onMeasure narrows the icon container to fit the width the item is
 * given.
 */
package com.github.tvbox.osc.ui.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.base.ShapeFactory;
import androidx.base.ThemeUtils;

import com.github.tvbox.osc.ui.common.LiquidGlass;

public class MobileNavigationItem extends LinearLayout {
    public final FrameLayout iconContainer;
    public final ImageView iconView;
    public final TextView labelView;
    public boolean iconOnly;
    public boolean standaloneAction;

    public MobileNavigationItem(Context context) {
        this(context, null);
    }

    public MobileNavigationItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MobileNavigationItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(dpToPx(56));
        setClickable(true);
        setFocusable(true);

        iconContainer = new FrameLayout(context);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconContainer.addView(iconView, new FrameLayout.LayoutParams(dpToPx(24), dpToPx(24), Gravity.CENTER));
        addView(iconContainer, new LayoutParams(dpToPx(48), dpToPx(30)));

        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        labelView.setSingleLine(true);
        labelView.setTextSize(11f);
        LayoutParams labelParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(18));
        labelParams.topMargin = dpToPx(1);
        addView(labelView, labelParams);
        // Applies the unselected colours once the children exist.
        setSelected(false);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int horizontalSafe = getPaddingLeft() + getPaddingRight() + dpToPx(8);
        int availableWidth = Math.max(0, width - horizontalSafe);
        // An UNSPECIFIED width carries no limit, so the container keeps its width. Otherwise the
        // width is capped at the space left after padding and an 8 dp margin, with a minimum of 1
        // px. For example, at density 2 with a width of 80 px and no padding, 64 px are available,
        // so a 96 px target shrinks to 64.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int targetWidth = iconOnly ? 56 : 48;
            LayoutParams iconParams = (LayoutParams) iconContainer.getLayoutParams();
            // The layout params are changed before super.onMeasure, so the new width takes effect
            // in this same pass.
            iconParams.width = Math.max(1, Math.min(dpToPx(targetWidth), availableWidth));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setIcon(int icon) {
        iconView.setImageResource(icon);
    }

    public void setLabel(int label) {
        labelView.setText(label);
    }

    public void setIconOnly(boolean iconOnly) {
        this.iconOnly = iconOnly;
        if (iconOnly) {
            // Icon-only mode uses a 56 dp square container with a 30 dp icon and removes the label
            // from layout.
            iconContainer.setLayoutParams(new LayoutParams(dpToPx(56), dpToPx(56)));
            iconView.setLayoutParams(new FrameLayout.LayoutParams(dpToPx(30), dpToPx(30), Gravity.CENTER));
            labelView.setVisibility(GONE);
            setGravity(Gravity.CENTER);
        } else {
            iconContainer.setLayoutParams(new LayoutParams(dpToPx(48), dpToPx(30)));
            iconView.setLayoutParams(new FrameLayout.LayoutParams(dpToPx(24), dpToPx(24), Gravity.CENTER));
            labelView.setVisibility(VISIBLE);
            setGravity(Gravity.CENTER);
        }
    }

    public void setLabelVisible(boolean visible) {
        // Ignored in icon-only mode so the label stays gone; hiding the label grows the container
        // to 48 by 48 dp and the icon to 28 dp.
        if (iconOnly) return;
        labelView.setVisibility(visible ? VISIBLE : GONE);
        iconContainer.setLayoutParams(new LayoutParams(dpToPx(48), dpToPx(visible ? 30 : 48)));
        iconView.setLayoutParams(new FrameLayout.LayoutParams(dpToPx(visible ? 24 : 28), dpToPx(visible ? 24 : 28), Gravity.CENTER));
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Returns early while the children are not yet built and these fields are still null.
        if (iconContainer == null || labelView == null) return;
        int activeColor = ThemeUtils.getAccentColor(getContext());
        int textColor = ThemeUtils.getTextColor(getContext());
        // The inactive colour is the text colour at alpha 150 or 138, depending on ThemeUtils.isDark.
        int inactiveColor = Color.argb(ThemeUtils.isDark(getContext()) ? 150 : 138, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
        // A standalone action ignores selection: its container gets the outlined background, the
        // icon and label use the full text colour, and the item's own background is left
        // unchanged.
        if (standaloneAction) {
            GradientDrawable background = createBackground(ThemeUtils.backgroundColor(getContext()),
                    dpToPx(28),
                    Color.argb(ThemeUtils.isDark(getContext()) ? 28 : 14, 0, 0, 0),
                    dpToPx(1));
            iconContainer.setBackground(background);
            iconView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            labelView.setTextColor(textColor);
            return;
        }
        int fillColor = 0;
        if (selected) {
            // A selected item gets a translucent tint where LiquidGlass is supported and an opaque
            // fill otherwise; an unselected item gets a fully transparent fill.
            fillColor = LiquidGlass.isSupported()
                    ? (ThemeUtils.isDark(getContext()) ? 0x28FFFFFF : 0x16000000)
                    : (ThemeUtils.isDark(getContext()) ? 0xFF0D0E11 : 0xFFE9EAF0);
        }
        GradientDrawable fillDrawable = createBackground(fillColor, dpToPx(28), 0, 0);
        // Insets of 3 dp at the sides and 4 dp at the top and bottom keep the pill inside the
        // item's edges.
        InsetDrawable background = new InsetDrawable(fillDrawable, dpToPx(3), dpToPx(4), dpToPx(3), dpToPx(4));
        setBackground(background);
        // An InsetDrawable reports its insets as padding, which setBackground applies to the view,
        // so resetting the padding to zero keeps the icon and label from shifting.
        setPadding(0, 0, 0, 0);
        iconContainer.setBackgroundColor(Color.TRANSPARENT);
        iconView.setColorFilter(selected ? activeColor : inactiveColor, PorterDuff.Mode.SRC_IN);
        labelView.setTextColor(selected ? activeColor : inactiveColor);
    }

    public void setStandaloneAction(boolean standaloneAction) {
        // Changes only the icon container and the icon tint; the label colour and the item
        // background are set by setSelected.
        this.standaloneAction = standaloneAction;
        if (standaloneAction) {
            GradientDrawable background = createBackground(ThemeUtils.backgroundColor(getContext()),
                    dpToPx(28),
                    Color.argb(ThemeUtils.isDark(getContext()) ? 28 : 14, 0, 0, 0),
                    dpToPx(1));
            iconContainer.setBackground(background);
            iconView.setColorFilter(ThemeUtils.getTextColor(getContext()), PorterDuff.Mode.SRC_IN);
            return;
        }
        // Turning the mode off clears only the container background, and the icon keeps its tint
        // until setSelected runs.
        iconContainer.setBackgroundColor(Color.TRANSPARENT);
    }

    public final GradientDrawable createBackground(int color, int cornerRadius, int strokeColor, int strokeWidth) {
        GradientDrawable drawable = ShapeFactory.solid(color);
        drawable.setCornerRadius(cornerRadius);
        // Applied to the drawable from ShapeFactory.solid; setSelected passes zero for the pill's
        // stroke width and colour.
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public final int dpToPx(int value) {
        // Rounds to the nearest pixel, so 56 dp at density 2.625 gives 147.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
