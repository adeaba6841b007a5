/*
 * Runs a TV menu entry by reaching through the host to its DirectPlayActivity. The host must be a
 * DirectPlayActivity.DirectPlayControls.
 */
package androidx.base;

import com.github.tvbox.osc.ui.common.MusicPlayerSurface;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;

/**
 * Entries of the TV options menu that act on the player screen: 0 audio effects, 1 download.
 */
public final class HostAction implements Runnable {
    public final Object owner;
    public final int kind;

    public HostAction(MusicPlayerSurface.MusicPlayerHost host, int kind) {
        this.owner = host;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The cast runs before the switch, so every kind, even one with no case, throws if the
        // host is of another type.
        DirectPlayActivity activity = ((DirectPlayActivity.DirectPlayControls) owner).activity;
        switch (kind) {
            case 0:
                activity.showAudioEffects();
                break;
            case 1:
                activity.downloadCurrent();
                break;
        }
    }
}
