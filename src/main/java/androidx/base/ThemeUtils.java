package androidx.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;

import java.util.Stack;

/**
 * The app's theme: TV or touch mode, dark or light, and the colours every screen takes from them.
 */
public final class ThemeUtils {
    /** Every live activity, oldest first; BaseActivity pushes and removes them. */
    public static Stack<Activity> activityStack = new Stack<>();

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
}
