package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.common.MusicPlayerSurface;

/**
 * A queue row's reorder handle clicked (kind 0), as keys and the wide layout use it: the entry
 * moves one place up, never above the first listed row.
 */
public final class QueueButtonClickListener implements View.OnClickListener {
    public final MusicPlayerSurface surface;
    public final QueueEntry entry;
    public final int nextStart;
    public final int kind;

    public QueueButtonClickListener(MusicPlayerSurface surface, QueueEntry entry, int nextStart, int kind) {
        this.surface = surface;
        this.entry = entry;
        this.nextStart = nextStart;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                int index = surface.queue.indexOf(entry);
                if (index > nextStart) {
                    DropRunnable.move(surface, index, index - 1);
                    surface.refreshLayout();
                }
                break;
            }
        }
    }
}
