/*
 * Builds a vertical, scrollable list of settings rows. Each row is focusable and holds an icon, a
 * title, an optional description and a chevron. Rows are stored by key in itemViews in the order
 * they were created. updateSelection walks that map to mark one row as selected and then reports
 * the key to SidebarListener. Focus, key and click events on each row go to helper listener
 * classes built with this sidebar and an integer code, while the ScrollView itself gives up focus
 * to its rows.
 */
package com.github.tvbox.osc.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.base.FocusListener;
import androidx.base.IndexedClickListener;
import androidx.base.KeyedClickListener;
import androidx.base.KeyedFocusListener;
import androidx.base.LayoutFactory;
import androidx.base.SidebarKeyListener;
import androidx.base.ThemeUtils;

import com.boxplayer.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TvSettingsSidebar extends ScrollView {

    public static final int DEFAULT_INDEX = 0;

    public final LinearLayout container;
    public final SidebarListener listener;
    /**
     * A LinkedHashMap keeps rows in creation order for updateSelection. A repeated key replaces
     * the earlier map entry, while both views stay in container.
     */
    public final LinkedHashMap<String, View> itemViews = new LinkedHashMap<>();
    public boolean paneActive;
    /**
     * The last key passed to updateSelection, which may be null.
     */
    public String selectedKey;
    public boolean focused;

    public interface SidebarListener {
        void onItemSelected(String key);
    }

    public TvSettingsSidebar(Context context, SidebarListener listener) {
        super(context);
        this.listener = listener;
        setFocusable(false);
        // Together with setFocusable(false), this lets D-pad focus land on the rows instead of on
        // the scroll view.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setVerticalScrollBarEnabled(false);
        setFillViewport(false);
        setClipToPadding(false);
        // Clipping is off here and on container, so row drawing is not cut off at their edges or
        // padding.
        setClipChildren(false);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setClipChildren(false);
        // The larger bottom padding leaves 24dp of space after the last row once the list is
        // scrolled to the end.
        container.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(24));
        addView(container, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Passes a null description, so these rows have a title only. createItemView registers each
     * row in itemViews, and each row sits 12dp above the next.
     */
    public final void addItem(String key, int iconRes, String label) {
        View item = createItemView(key, iconRes, label, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dpToPx(12);
        container.addView(item, params);
    }

    /**
     * Focused and pressed states both use a WidgetFactory rounded drawable, and every other state
     * falls to the fixed dark fill. The empty state set matches anything, so it must be added
     * last.
     */
    public final StateListDrawable createItemBackground() {
        Context ctx = getContext();
        int radius = dpToPx(8);

        // 非焦点/非按下背景（固定）
        GradientDrawable bgNormal = new GradientDrawable();
        bgNormal.setCornerRadius(radius);
        bgNormal.setColor(0xFF222426);

        // 焦点/按下背景（Liquid Glass 风格）
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_focused},     WidgetFactory.createRoundedDrawable(ctx, true));
        states.addState(new int[]{android.R.attr.state_pressed},     WidgetFactory.createRoundedDrawable(ctx, true));
        states.addState(new int[]{},                                  bgNormal);
        return states;
    }

    /**
     * A view holds only one of each listener, so this overwrites the ones createItemView set. The
     * row then uses FocusListener code 3, SidebarKeyListener code 0 and a click listener that
     * carries the key with code 6.
     */
    public final void bindListeners(View item, String key) {
        item.setOnFocusChangeListener(new FocusListener(this, 3));
        item.setOnKeyListener(new SidebarKeyListener(this, 0));
        item.setOnClickListener(new KeyedClickListener(this, key, 6));
    }

    public final View createItemView(String key, int iconRes, String title, String description) {
        Context ctx = getContext();
        int fgColor = ThemeUtils.getAccentColor(ctx);

        // ── 单行 LinearLayout 容器 ──────────────────────────────────────────
        LinearLayout item = LayoutFactory.createRow(ctx, Gravity.CENTER_VERTICAL);
        item.setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(16));
        item.setMinimumHeight(dpToPx(80));
        item.setFocusable(true);
        item.setClickable(true);

        // 左侧图标
        ImageView icon = new ImageView(ctx);
        icon.setImageResource(iconRes);
        icon.setColorFilter(fgColor);
        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        int iconSize = dpToPx(30);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.rightMargin = dpToPx(14);
        item.addView(icon, iconParams);

        // 中间文字块（标题 + 可选描述）
        LinearLayout textBlock = new LinearLayout(ctx);
        textBlock.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = WidgetFactory.createTextView(ctx, title, 26, false);
        // The tag lets updateSelection find the title later and switch its weight.
        titleView.setTag("tv-settings-sidebar-title");
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        textBlock.addView(titleView);

        if (!TextUtils.isEmpty(description)) {
            TextView descView = WidgetFactory.createTextView(ctx, description, 20, false);
            descView.setTextColor(0xFFB7BDC2);
            descView.setSingleLine(true);
            descView.setEllipsize(TextUtils.TruncateAt.END);
            textBlock.addView(descView);
        }
        // weight=1 让文字块占满中间空间，chevron 紧跟在后
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        item.addView(textBlock, textParams);

        // 右侧 chevron，初始隐藏
        ImageView chevron = new ImageView(ctx);
        chevron.setImageResource(R.drawable.ic_mobile_chevron_right);
        chevron.setColorFilter(0xFFB7BDC2);
        // updateSelection finds the chevron by this tag and shows it only on the selected row.
        chevron.setTag("tv-settings-sidebar-chevron");
        chevron.setVisibility(INVISIBLE);
        chevron.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        int chevronSize = dpToPx(24);
        LinearLayout.LayoutParams chevronParams = new LinearLayout.LayoutParams(chevronSize, chevronSize);
        item.addView(chevron, chevronParams);

        // 背景 drawable
        item.setBackground(createItemBackground());

        // The focus listener receives the key, but the click listener gets only code 2, unlike
        // bindListeners.
        item.setOnFocusChangeListener(new KeyedFocusListener(this, key, 2));
        item.setOnKeyListener(new SidebarKeyListener(this, 1));
        item.setOnClickListener(new IndexedClickListener(this, 2));

        // Any row built here takes part in updateSelection, even if it is never added to
        // container.
        itemViews.put(key, item);
        return item;
    }

    /**
     * Records key, bolds the matching title and shows only its chevron, then tells the listener. A
     * null key matches no entry, so every title becomes normal weight.
     */
    public final void updateSelection(String key) {
        selectedKey = key;
        for (Map.Entry<String, View> entry : itemViews.entrySet()) {
            View item = entry.getValue();
            boolean isSelected = entry.getKey().equals(key);
            // Every row gets a fresh background drawable on each pass, not just the rows that
            // changed.
            item.setBackground(createItemBackground());
            item.setSelected(isSelected);
            View chevron = item.findViewWithTag("tv-settings-sidebar-chevron");
            if (chevron != null) {
                chevron.setVisibility(isSelected ? VISIBLE : INVISIBLE);
            }
            View titleView = item.findViewWithTag("tv-settings-sidebar-title");
            if (titleView instanceof TextView) {
                TextView tv = (TextView) titleView;
                tv.setTypeface(Typeface.DEFAULT, isSelected ? Typeface.BOLD : Typeface.NORMAL);
            }
        }
        // The listener is called even when the key is unchanged or null.
        listener.onItemSelected(key);
    }

    public final int dpToPx(float dp) {
        return WidgetFactory.dpToPx(getContext(), dp);
    }

    public void setPaneActive(boolean active) {
        paneActive = active;
    }
}
