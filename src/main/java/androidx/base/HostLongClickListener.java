package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.common.MusicPlayerSurface;
import com.github.tvbox.osc.ui.common.widget.MusicLyricsOverlayView;

/**
 * Long press on the TV lyrics button (kind 1): shows or hides the lyrics timing bar.
 */
public final class HostLongClickListener implements View.OnLongClickListener {
    public final Object owner;
    public final int kind;

    public HostLongClickListener(MusicPlayerSurface.MusicPlayerHost host, int kind) {
        this.owner = host;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        switch (kind) {
            case 1: {
                MusicLyricsOverlayView lyrics = LongPressListener.lyricsOf(owner);
                lyrics.controlBar.setVisibility(lyrics.controlBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return true;
            }
        }
        return false;
    }
}
