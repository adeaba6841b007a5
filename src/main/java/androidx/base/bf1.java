package androidx.base;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text row helpers of the lyrics view.
 */
public final class bf1 {
    /** Ellipsizes the text at truncateAt and returns row params of width, height and weight for it. */
    public static ViewGroup.MarginLayoutParams c(TextView view, TextUtils.TruncateAt truncateAt, int width, int height, float weight) {
        view.setEllipsize(truncateAt);
        return new LinearLayout.LayoutParams(width, height, weight);
    }
}
