package androidx.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.Stack;

/**
 * The app's theme: TV or touch mode, dark or light, and the colours every screen takes from them.
 */
public final class ThemeUtils {
    /** Every live activity, oldest first; BaseActivity pushes and removes them. */
    public static Stack<Activity> activityStack = new Stack<>();
    /** The saved-media screens (favourites, history) are in edit mode: rows show it and a tap deletes. */
    public static boolean deleteMode;

    public static boolean isTvMode(Context context) {
        int type = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return type == Configuration.UI_MODE_TYPE_TELEVISION
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /** TV screens are always dark; elsewhere the system night mode decides. */
    public static boolean isDark(Context context) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES || isTvMode(context);
    }

    /** Tablets and landscape phones of at least 600 dp get the two-column layouts. */
    public static boolean isWideLayout(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    public static int getAccentColor(Context context) {
        return isDark(context) ? 0xFF4C9AFF : 0xFF1A73E8;
    }

    public static int backgroundColor(Context context) {
        return isDark(context) ? 0xFF111214 : 0xFFF4F5F7;
    }

    public static int getSurfaceColor(Context context) {
        return isDark(context) ? 0xFF202226 : 0xFFFFFFFF;
    }

    public static int getTextColor(Context context) {
        return isDark(context) ? 0xFFF1F2F4 : 0xFF1B1C1F;
    }

    public static int getSecondaryTextColor(Context context) {
        return isDark(context) ? 0xFFA9ADB5 : 0xFF5F6368;
    }

    public static int getHintColor(Context context) {
        return isDark(context) ? 0xFF747882 : 0xFF9AA0A6;
    }

    /** Black or white, whichever reads better on the given colour. */
    public static int getContrastColor(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.6 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Styles a saved-media screen (favourites, history): its title, edit-mode tip and delete and
     * clear buttons; puts its item grid into the host (a TvRecyclerView on TV) and returns it.
     */
    public static RecyclerView setupSavedMediaGrid(Context context, View root, TextView title, TextView tip,
                                                   ImageView delete, ImageView clear, FrameLayout host) {
        root.setBackgroundColor(backgroundColor(context));
        title.setTextColor(getTextColor(context));
        tip.setTextColor(getAccentColor(context));
        for (ImageView button : new ImageView[]{delete, clear}) {
            button.setFocusable(true);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(getSurfaceColor(context)));
            background.addState(new int[0], new ColorDrawable(0));
            button.setBackground(background);
        }
        RecyclerView grid = isTvMode(context) ? new TvRecyclerView(context) : new RecyclerView(context);
        // About 180 dp a column: two on a phone, five on a TV.
        grid.setLayoutManager(new GridLayoutManager(context, Math.max(1, context.getResources().getConfiguration().screenWidthDp / 180)));
        host.addView(grid, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return grid;
    }
}
