/*
 * Sends a click on a TV music surface toggle to applyOption, with a fixed option name chosen by
 * kind.
 */
package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.tv.TvMusicPlayerSurface;

/**
 * The TV surface's toggle buttons: 2 auto-continue, 3 crossfade.
 */
public final class SurfaceClickListener implements View.OnClickListener {
    public final TvMusicPlayerSurface surface;
    public final int kind;

    public SurfaceClickListener(TvMusicPlayerSurface surface, int kind) {
        this.surface = surface;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Any kind other than 2 or 3 falls through, so the click does nothing.
        switch (kind) {
            case 2:
                surface.applyOption("automaticContinuation");
                break;
            case 3:
                surface.applyOption("crossfade");
                break;
        }
    }
}
