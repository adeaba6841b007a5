package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.common.widget.MusicLyricsOverlayView;

/**
 * Click on a lyric line (kind 23): playback seeks to where the line shows.
 */
public final class LyricLineClickListener implements View.OnClickListener {
    public final MusicLyricsOverlayView view;
    public final LrcFormat.Line line;
    public final int kind;

    public LyricLineClickListener(MusicLyricsOverlayView view, LrcFormat.Line line, int kind) {
        this.view = view;
        this.line = line;
        this.kind = kind;
    }

    /** A line shows from its time less the offset (setPlaybackPosition adds the offset to the position). */
    public static void seek(MusicLyricsOverlayView view, LrcFormat.Line line) {
        if (line.hasTime() && view.seekListener != null) view.seekListener.onSeek(Math.max(0, line.time - view.timeOffset));
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 23:
                seek(view, line);
                break;
        }
    }
}
