/*
 * Forwards a click to toggleEditMode on the screen given to the constructor. Each constructor sets
 * kind from its parameter type, 0 for CollectActivity and 2 for HistoryActivity, so the cast in
 * onClick always matches the owner.
 */
package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.common.activity.CollectActivity;
import com.github.tvbox.osc.ui.common.activity.HistoryActivity;

/** The delete button of a saved-media screen enters or leaves edit mode; kind 0 favourites, 2 watch history. */
public final class DeleteClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public DeleteClickListener(CollectActivity owner) {
        this.owner = owner;
        this.kind = 0;
    }

    public DeleteClickListener(HistoryActivity owner) {
        this.owner = owner;
        this.kind = 2;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                ((CollectActivity) owner).toggleEditMode();
                break;
            case 2:
                ((HistoryActivity) owner).toggleEditMode();
                break;
        }
    }
}
