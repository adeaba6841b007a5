package com.github.tvbox.osc.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.base.ThemeUtils;
import androidx.base.DialogDecor;

public final class DialogStyler {

    public static void applyDialogPadding(Context context, View view) {
        if (ThemeUtils.isTvMode(context)) {
            ViewStyler.applyStyle(context, view, 18, true);
        } else {
            ViewStyler.applyStyle(context, view, 24, false);
        }
    }

    /**
     * Call this after show(): before the dialog is shown, findViewById and getButton return null
     * and every recolour step is skipped. Recolouring happens only when ThemeUtils.isTvMode is true. The PANEL
     * style and scene binding apply to any dialog that has a window.
     */
    public static void styleDialog(Context context, AlertDialog dialog) {
        boolean tvMode = ThemeUtils.isTvMode(context);
        if (tvMode && dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                GradientDrawable background = new GradientDrawable();
                background.setColor(ThemeUtils.getSurfaceColor(context));
                background.setCornerRadius(Math.round(20 * context.getResources().getDisplayMetrics().density));
                background.setStroke(Math.round(1 * context.getResources().getDisplayMetrics().density), 0x33FFFFFF);
                window.setBackgroundDrawable(background);
                DialogDecor.clipToBackground(window.getDecorView());
            }
            // The title id is looked up by name in the android package. A result of 0 means it was
            // not found, so the title is skipped.
            int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
            TextView title = titleId == 0 ? null : dialog.findViewById(titleId);
            if (title != null) {
                title.setTextColor(0xFFFFFFFF);
            }
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null) {
                message.setTextColor(0xBFFFFFFF);
            }
            // A view given with setView keeps the light theme's dark text (a label, a field and its
            // hint): it takes the dialog's colours too.
            ViewStyler.applyThemeRecursive(context, dialog.findViewById(android.R.id.custom), true);
            // So do a list dialog's rows, made as the list lays out, and their check marks.
            ListView list = dialog.getListView();
            if (list != null) {
                ViewGroup.OnHierarchyChangeListener rows = new ViewGroup.OnHierarchyChangeListener() {
                    @Override public void onChildViewAdded(View parent, View row) {
                        ViewStyler.applyThemeRecursive(context, row, true);
                        if (row instanceof CheckedTextView) ((CheckedTextView) row).setCheckMarkTintList(ColorStateList.valueOf(ThemeUtils.getTextColor(context)));
                    }
                    @Override public void onChildViewRemoved(View parent, View row) { }
                };
                for (int i = 0; i < list.getChildCount(); i++) rows.onChildViewAdded(list, list.getChildAt(i));
                list.setOnHierarchyChangeListener(rows);
            }
            TextView positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positive != null) {
                positive.setTextColor(ThemeUtils.getAccentColor(context));
            }
            TextView negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negative != null) {
                negative.setTextColor(0xFFFFFFFF);
            }
            TextView neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutral != null) {
                neutral.setTextColor(0xFFFFFFFF);
            }
        }
        if (dialog != null && dialog.getWindow() != null) {
            View content = dialog.findViewById(android.R.id.content);
            // Only a single content child is styled as the panel. With zero or several children no
            // PANEL style is applied, but the scene is still bound.
            if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() == 1) {
                LiquidGlassHelper.applyStyle(((ViewGroup) content).getChildAt(0), LiquidGlass.GlassStyle.PANEL);
            }
            LiquidGlassHelper.bindScene(dialog.getWindow().getDecorView());
        }
    }
}
