package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.common.widget.MusicLyricsOverlayView;

/**
 * The earlier/later buttons (kind 1): move the lyrics timing by delta ms; the next position update shows it.
 */
public final class LyricsTimingClickListener implements View.OnClickListener {
    public final MusicLyricsOverlayView view;
    public final long delta;
    public final int kind;

    public LyricsTimingClickListener(MusicLyricsOverlayView view, long delta, int kind) {
        this.view = view;
        this.delta = delta;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 1:
                // A line shows once its time <= timeOffset + position, so "earlier" (a negative delta)
                // must raise the offset: the delta is taken the other way round.
                view.timeOffset -= delta;
                break;
        }
    }
}
