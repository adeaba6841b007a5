package androidx.base;

import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sets how a text view cuts long text and gives it linear layout params of the given size (and weight).
 */
public final class TextLayouts {

    public static LinearLayout.LayoutParams applyLayout(TextView view, TextUtils.TruncateAt ellipsize, int width, int height) {
        return applyLayout(view, ellipsize, width, height, 0);
    }

    public static LinearLayout.LayoutParams applyLayout(TextView view, TextUtils.TruncateAt ellipsize, int width, int height, float weight) {
        view.setEllipsize(ellipsize);
        return new LinearLayout.LayoutParams(width, height, weight);
    }
}
