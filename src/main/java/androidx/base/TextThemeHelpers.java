package androidx.base;

import android.content.Context;
import android.util.Log;

/**
 * Theme and text helpers with no ThemeUtils counterpart.
 */
public final class TextThemeHelpers {
    /** The text last edited in a field watched by TextSaveWatcher. */
    public static String editedText = "";

    /** The surface colour of a pressed capsule, one step off the plain surface colour. */
    public static int pressedSurfaceColor(Context context) {
        return ThemeUtils.isDark(context) ? 0xFF2E3136 : 0xFFE8EAED;
    }

    public static void setEditedText(String text) {
        editedText = text;
    }

    /** A debug log line. */
    public static void debugLog(String text) {
        Log.d("BoxPlayer", text);
    }
}
