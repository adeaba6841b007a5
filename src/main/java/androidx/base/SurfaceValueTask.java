package androidx.base;

import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;
import com.github.tvbox.osc.ui.tv.TvMusicPlayerSurface;

/**
 * A play order picked in the TV repeat menu (kind 4): the player takes it and the icon follows.
 */
public final class SurfaceValueTask implements Runnable {
    public final TvMusicPlayerSurface surface;
    public final String value;
    public final int kind;

    public SurfaceValueTask(TvMusicPlayerSurface surface, String value, int kind) {
        this.surface = surface;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                DirectPlayActivity.applyPlayOption(((DirectPlayActivity.DirectPlayControls) surface.callback).activity, value);
                surface.updateRepeatIcon();
                break;
        }
    }
}
