/*
 * Sends a long press on a favourites or history row to that screen's toggleEditMode. The
 * constructor used fixes which screen gets it.
 */
package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.common.activity.CollectActivity;
import com.github.tvbox.osc.ui.common.activity.HistoryActivity;

/** A long press on a list row enters or leaves edit mode; kind 0 favourites, 2 watch history. */
public final class ItemLongClickListener implements View.OnLongClickListener {
    public final Object owner;
    public final int kind;

    public ItemLongClickListener(CollectActivity owner) {
        this.owner = owner;
        this.kind = 0;
    }

    public ItemLongClickListener(HistoryActivity owner) {
        this.owner = owner;
        this.kind = 2;
    }

    @Override
    public boolean onLongClick(View view) {
        // kind is only ever 0 or 2, set by the constructor.
        switch (kind) {
            case 0:
                ((CollectActivity) owner).toggleEditMode();
                break;
            case 2:
                ((HistoryActivity) owner).toggleEditMode();
                break;
        }
        // Returning true consumes the long press, so the row's click listener does not also fire
        // when the finger lifts.
        return true;
    }
}
