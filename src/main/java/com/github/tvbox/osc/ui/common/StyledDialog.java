/*
 * Subclasses Dialog so that each show call wraps super.show in the DialogWindowHelper before and
 * after hooks and then restyles the window. applyWindowStyle is static, so it can restyle any
 * Dialog. It leaves a window whose only content is a TvOnlineSearchSurface untouched. Otherwise it
 * binds the glass scene to the decor view and styles the single content child in different ways
 * for TV and non-TV modes.
 */
package com.github.tvbox.osc.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.base.DialogBackground;
import androidx.base.DialogWindowHelper;
import androidx.base.ThemeUtils;

import com.github.tvbox.osc.ui.tv.TvOnlineSearchSurface;

public final class StyledDialog extends Dialog {

    public StyledDialog(Context context) {
        super(context);
    }

    // 主题参数不使用，始终采用全屏无 ActionBar 主题
    public StyledDialog(Context context, int themeResId) {
        super(context, android.R.style.Theme_Material_NoActionBar);
    }

    @Override public final void show() {
        // The flag from beforeShow must be passed to afterShow, so these two calls stay paired
        // around super.show.
        boolean windowState = DialogWindowHelper.beforeShow(getContext(), getWindow());
        super.show();
        DialogWindowHelper.afterShow(getWindow(), windowState);
        // Runs last, after afterShow has restored the window state, so its window changes are
        // applied on top.
        applyWindowStyle(this);
    }

    public static void applyWindowStyle(Dialog dialog) {
        Context ctx = dialog.getContext();
        Window window = dialog.getWindow();
        // With no window there is nothing to style, so it returns at once.
        if (window == null) return;

        // 在线搜索界面自带样式，不做处理
        ViewGroup container = window.findViewById(android.R.id.content);
        if (container != null && container.getChildCount() == 1 && container.getChildAt(0) instanceof TvOnlineSearchSurface) {

            return;
        }

        com.github.tvbox.osc.ui.common.LiquidGlassHelper.bindScene(window.getDecorView());

        // Only a lone child under the content frame gets restyled. With zero or several children,
        // just the window background and dim settings change.
        if (!ThemeUtils.isTvMode(ctx)) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.48f);
            // 非 TV：透明窗口加遮罩，内容视图使用面板背景并裁剪圆角
            ViewGroup content = window.findViewById(android.R.id.content);
            if (content != null && content.getChildCount() == 1) {
                View child = content.getChildAt(0);
                child.setBackground(DialogBackground.create(ctx));
                com.github.tvbox.osc.ui.common.LiquidGlassHelper.applyStyle(
                        child, com.github.tvbox.osc.ui.common.LiquidGlass.GlassStyle.PANEL);
                child.setClipToOutline(true);
            }
        } else {
            // TV mode leaves the window background and dimming as they are and applies only the
            // PANEL glass style to a lone content child.
            ViewGroup content = window.findViewById(android.R.id.content);
            if (content != null && content.getChildCount() == 1) {
                View child = content.getChildAt(0);
                com.github.tvbox.osc.ui.common.LiquidGlassHelper.applyStyle(
                        child, com.github.tvbox.osc.ui.common.LiquidGlass.GlassStyle.PANEL);
            }
        }
    }
}
