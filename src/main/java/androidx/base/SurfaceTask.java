package androidx.base;

import com.github.tvbox.osc.ui.tv.TvMusicPlayerSurface;

/**
 * TV surface tasks: 1 toggles crossfade (options menu), 2 fades the controls after the idle time
 * ("pinned": the next key only wakes them), 3 gives the play button the first focus.
 */
public final class SurfaceTask implements Runnable {
    public final TvMusicPlayerSurface surface;
    public final int kind;

    public SurfaceTask(TvMusicPlayerSurface surface, int kind) {
        this.surface = surface;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                surface.applyOption("crossfade");
                break;
            case 2:
                surface.pinned = true;
                surface.headerRow.animate().alpha(0f).setDuration(600);
                surface.controlsPanel.animate().alpha(0f).setDuration(600);
                surface.remoteHint.animate().alpha(0f).setDuration(600);
                break;
            case 3:
                surface.playButton.requestFocus();
                break;
        }
    }
}
