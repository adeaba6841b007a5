/*
 * Connects the lyrics overlay to playback: when a lyric line asks to seek, its millisecond
 * position goes to the music player host.
 */
package androidx.base;

import com.github.tvbox.osc.ui.common.MusicPlayerSurface;
import com.github.tvbox.osc.ui.common.widget.MusicLyricsOverlayView;

/**
 * A lyric line asks to seek (kind 0): the host's player seeks there.
 */
public final class SeekRequestListener implements MusicLyricsOverlayView.SeekListener {
    public final MusicPlayerSurface.MusicPlayerHost host;
    public final int kind;

    public SeekRequestListener(MusicPlayerSurface.MusicPlayerHost host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onSeek(long positionMs) {
        switch (kind) {
            case 0:
                // The position is passed through unchanged; this listener does not clamp it.
                host.seekTo(positionMs);
                break;
        }
    }
}
