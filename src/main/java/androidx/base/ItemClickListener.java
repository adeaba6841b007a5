package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.common.MusicPlayerSurface;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;

/**
 * Clicks on list items of several owners; kind picks the action. 1: a phone queue row plays its entry.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final Object owner;
    public final QueueEntry entry;
    public final int kind;

    public ItemClickListener(MusicPlayerSurface surface, QueueEntry entry, int kind) {
        this.owner = surface;
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 1: {
                DirectPlayActivity activity = ((DirectPlayActivity.DirectPlayControls) ((MusicPlayerSurface) owner).host).activity;
                int index = activity.queue.indexOf(entry);
                if (index >= 0) activity.playIndex(index);
                break;
            }
        }
    }
}
