package androidx.base;

import android.os.Bundle;
import android.view.View;

import com.github.tvbox.osc.base.BaseActivity;
import com.github.tvbox.osc.ui.common.activity.CollectActivity;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;
import com.github.tvbox.osc.ui.common.activity.HistoryActivity;

/**
 * A click on a list row (the row's tag is its item); kind picks the list: 0 favourites
 * (CollectActivity), 2 watch history (HistoryActivity). In edit mode the click deletes the item,
 * else it plays it; the store's RefreshEvent reloads the list.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public ItemClickListener(CollectActivity owner) {
        this.owner = owner;
        this.kind = 0;
    }

    public ItemClickListener(HistoryActivity owner) {
        this.owner = owner;
        this.kind = 2;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                SavedMedia media = (SavedMedia) view.getTag();
                if (ThemeUtils.deleteMode) MediaRepository.getInstance().getStore().delete(media.url);
                else play((CollectActivity) owner, media.url, media.title);
                break;
            }
            case 2: {
                HistoryItem item = (HistoryItem) view.getTag();
                if (ThemeUtils.deleteMode) HistoryStore.delete(item.url);
                else play((HistoryActivity) owner, item.url, item.title);
                break;
            }
        }
    }

    static void play(BaseActivity activity, String url, String title) {
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("title", title);
        activity.jumpActivity(DirectPlayActivity.class, extras);
    }
}
