package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.common.activity.CollectActivity;
import com.github.tvbox.osc.ui.common.activity.HistoryActivity;

/**
 * The clear button of a saved-media screen empties its store; kind 0 favourites, 2 watch history.
 * The store's RefreshEvent reloads the screen's list.
 */
public final class ClearClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public ClearClickListener(CollectActivity owner) {
        this.owner = owner;
        this.kind = 0;
    }

    public ClearClickListener(HistoryActivity owner) {
        this.owner = owner;
        this.kind = 2;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                MediaRepository.getInstance().getStore().clear();
                break;
            case 2:
                HistoryStore.clear();
                break;
        }
    }
}
