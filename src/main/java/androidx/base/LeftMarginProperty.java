package androidx.base;

import android.view.View;
import android.view.ViewGroup;

/** A view's left margin as an animatable "marginLeft" property, so the live menu can slide. */
public class LeftMarginProperty {
    public final View view;

    public LeftMarginProperty(View view) {
        this.view = view;
    }

    public void setMarginLeft(int margin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.leftMargin = margin;
        view.setLayoutParams(lp);
    }
}
