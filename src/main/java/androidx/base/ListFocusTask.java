package androidx.base;

import android.view.View;

import com.owen.tvrecyclerview.widget.TvRecyclerView;

/** A task posted on a view; kind 1 focuses the first row of a TvRecyclerView once it is laid out. */
public final class ListFocusTask implements Runnable {
    public final Object owner;
    public final int kind;

    public ListFocusTask(TvRecyclerView recyclerView, int kind) {
        this.owner = recyclerView;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                // An empty list has no row to focus.
                View first = ((TvRecyclerView) owner).getChildAt(0);
                if (first != null) {
                    first.requestFocus();
                }
                break;
        }
    }
}
