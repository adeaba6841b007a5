package androidx.base;

import com.github.tvbox.osc.ui.common.MusicPlayerSurface;

/**
 * Ends a queue drag on the phone surface: a committed drop moves the entry to target in the
 * host's queue and the surface's copy, then the list is rebuilt (which also clears the drag look).
 */
public final class DropRunnable implements Runnable {
    public final MusicPlayerSurface surface;
    public final boolean committed;
    public final QueueEntry entry;
    public final int target;

    public DropRunnable(MusicPlayerSurface surface, boolean committed, QueueEntry entry, int target) {
        this.surface = surface;
        this.committed = committed;
        this.entry = entry;
        this.target = target;
    }

    /** Moves an entry in the host's queue and in the surface's copy alike. */
    public static void move(MusicPlayerSurface surface, int from, int to) {
        surface.host.moveQueueItem(from, to);
        surface.queue.add(to, surface.queue.remove(from));
    }

    @Override
    public void run() {
        surface.reordering = false;
        int index = surface.queue.indexOf(entry);
        if (committed && index >= 0 && target != index) move(surface, index, target);
        surface.refreshLayout();
    }
}
