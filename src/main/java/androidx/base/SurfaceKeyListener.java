package androidx.base;

import android.view.KeyEvent;
import android.view.View;

import com.github.tvbox.osc.ui.tv.TvMusicPlayerSurface;

/**
 * Keys on the TV seek bar (kind 3): any key keeps the controls up, LEFT/RIGHT seek (the bar's own
 * keys), UP goes into the open queue or lyrics panel.
 */
public final class SurfaceKeyListener implements View.OnKeyListener {
    public final TvMusicPlayerSurface surface;
    public final int kind;

    public SurfaceKeyListener(TvMusicPlayerSurface surface, int kind) {
        this.surface = surface;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (kind) {
            case 3:
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                surface.resetHideTimer();
                if (keyCode != KeyEvent.KEYCODE_DPAD_UP) return false;
                if (surface.mode == TvMusicPlayerSurface.PanelMode.QUEUE) surface.focusQueueCurrent();
                else if (surface.mode == TvMusicPlayerSurface.PanelMode.LYRICS) surface.lyricsView.scrollToCurrentLine();
                else return false;
                return true;
        }
        return false;
    }
}
