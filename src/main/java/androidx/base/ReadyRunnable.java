package androidx.base;

import com.github.tvbox.osc.ui.common.MusicPlayerSurface;

/**
 * Posted once the wide phone surface is built (kind 0): the play button takes focus for keys.
 */
public final class ReadyRunnable implements Runnable {
    public final MusicPlayerSurface surface;
    public final int kind;

    public ReadyRunnable(MusicPlayerSurface surface, int kind) {
        this.surface = surface;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                surface.playButton.requestFocus();
                break;
        }
    }
}
