/*
 * Shrinks a frame layout to just its vertical padding when none of its children is VISIBLE. It
 * measures normally first and then scans the children. If there are no children, or every child is
 * gone or invisible, the measured height is replaced while the measured width is kept.
 */
package com.github.tvbox.osc.ui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MobileTitleBar extends FrameLayout {
    public MobileTitleBar(Context context) {
        super(context);
    }

    public MobileTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MobileTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        boolean hasVisibleChild = false;
        for (int index = 0; index < getChildCount(); index++) {
            if (getChildAt(index).getVisibility() == VISIBLE) {
                hasVisibleChild = true;
                break;
            }
        }
        if (!hasVisibleChild) {
            int height = getPaddingTop() + getPaddingBottom();
            // resolveSize honours the parent's limit: with 10 px of top and bottom padding, the
            // height becomes 20 under an AT_MOST limit of 200 but stays 100 under EXACTLY 100.
            setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
        }
    }
}
