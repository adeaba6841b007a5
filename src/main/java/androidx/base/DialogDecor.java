package androidx.base;

import android.view.View;

/**
 * TV dialog decor: the decor view is clipped to its rounded window background, so the content
 * keeps the corners.
 */
public final class DialogDecor {

    public static void clipToBackground(View decorView) {
        decorView.setClipToOutline(true);
    }
}
