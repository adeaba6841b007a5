package androidx.base;

import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sets how a text view cuts long text and gives it linear layout params of the given size.
 */
public final class TextLayouts {

    public static LinearLayout.LayoutParams applyLayout(TextView view, TextUtils.TruncateAt ellipsize, int width, int height) {
        view.setEllipsize(ellipsize);
        return new LinearLayout.LayoutParams(width, height);
    }
}
