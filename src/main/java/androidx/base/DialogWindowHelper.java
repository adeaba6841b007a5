package androidx.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.github.tvbox.osc.ui.common.LiquidGlassHelper;

/**
 * Shows a dialog over a full-screen screen without bringing the system bars back: a focusable
 * dialog window would show them, so it is shown unfocusable, takes the screen's bar flags, and
 * only then becomes focusable.
 */
public final class DialogWindowHelper {
    public static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    /** Returns whether the screen behind is full screen, which afterShow must be told. */
    public static boolean beforeShow(Context context, Window window) {
        Activity activity = LiquidGlassHelper.getActivity(context);
        if (window == null || activity == null || activity.getWindow() == null) return false;
        boolean fullScreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
                || (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
        if (fullScreen) window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return fullScreen;
    }

    public static void afterShow(Window window, boolean fullScreen) {
        if (window == null || !fullScreen) return;
        window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
