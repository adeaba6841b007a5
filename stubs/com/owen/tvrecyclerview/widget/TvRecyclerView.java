// Stand-in for the TvRecyclerView library's list (not served by Maven Central): a plain RecyclerView
// with the item spacing its callers set.
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView for key navigation that can space its items apart. */
public class TvRecyclerView extends RecyclerView {
    public int horizontalSpacing;
    public int verticalSpacing;

    public TvRecyclerView(Context context) {
        super(context);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                // Spacing goes between items, so the first one keeps its place.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.set(horizontalSpacing, verticalSpacing, 0, 0);
                }
            }
        });
    }

    /** Sets the gaps between items: horizontal, then vertical, in pixels. */
    public void i(int horizontal, int vertical) {
        horizontalSpacing = horizontal;
        verticalSpacing = vertical;
        invalidateItemDecorations();
    }
}
