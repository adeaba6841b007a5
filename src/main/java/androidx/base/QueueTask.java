package androidx.base;

import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;
import com.github.tvbox.osc.ui.tv.TvMusicPlayerSurface;

/**
 * TV queue row menu entries: 0 plays the row next (moves it right after the current entry),
 * 3 removes it from the queue.
 */
public final class QueueTask implements Runnable {
    public final TvMusicPlayerSurface surface;
    public final int index;
    public final int kind;

    public QueueTask(TvMusicPlayerSurface surface, int index, int kind) {
        this.surface = surface;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public void run() {
        int current = surface.currentIndex;
        switch (kind) {
            case 0:
                // A row above the current one lands on its place, as the current one moves up.
                surface.moveQueueItem(index, index < current ? current : current + 1);
                break;
            case 3:
                ((DirectPlayActivity.DirectPlayControls) surface.callback).activity.removeQueueItem(index);
                break;
        }
    }
}
