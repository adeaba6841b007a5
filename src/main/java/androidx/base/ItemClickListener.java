package androidx.base;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.github.tvbox.osc.base.BaseActivity;
import com.github.tvbox.osc.ui.common.MusicPlayerSurface;
import com.github.tvbox.osc.ui.common.activity.CollectActivity;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;
import com.github.tvbox.osc.ui.common.activity.HistoryActivity;

/**
 * A click on a list row; kind picks the list: 0 favourites (CollectActivity) and 2 watch history
 * (HistoryActivity), whose row's tag is its item: in edit mode the click deletes the item, else it
 * plays it, and the store's RefreshEvent reloads the list; 1 a phone queue row plays its entry.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final Object owner;
    public final QueueEntry entry;
    public final int kind;

    public ItemClickListener(CollectActivity owner) {
        this.owner = owner;
        this.entry = null;
        this.kind = 0;
    }

    public ItemClickListener(HistoryActivity owner) {
        this.owner = owner;
        this.entry = null;
        this.kind = 2;
    }

    public ItemClickListener(MusicPlayerSurface surface, QueueEntry entry, int kind) {
        this.owner = surface;
        this.entry = entry;
        this.kind = kind;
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
            case 1: {
                DirectPlayActivity activity = ((DirectPlayActivity.DirectPlayControls) ((MusicPlayerSurface) owner).host).activity;
                int index = activity.queue.indexOf(entry);
                if (index >= 0) activity.playIndex(index);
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
        // An audio file opens in the music player, told by the media center's pattern on the url's path
        // (as the downloads list does): a saved item keeps no file name, and its title may have no extension.
        String path = url == null ? null : Uri.parse(url).getPath();
        extras.putBoolean("audioMode", path != null && DirectPlayActivity.AUDIO_FILE.matcher(path).matches());
        activity.jumpActivity(DirectPlayActivity.class, extras);
    }
}
