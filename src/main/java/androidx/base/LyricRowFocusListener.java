package androidx.base;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.github.tvbox.osc.ui.common.widget.MusicLyricsOverlayView;

/**
 * Focus on a lyric row (kind 7): restyles it, and while the user browses with the D-pad the list
 * stops following playback for a few seconds.
 */
public final class LyricRowFocusListener implements View.OnFocusChangeListener {
    public static final long BROWSE_HOLD_MS = 4000;

    public final MusicLyricsOverlayView.LyricViewHolder holder;
    public final TextView line;
    public final int kind;

    public LyricRowFocusListener(MusicLyricsOverlayView.LyricViewHolder holder, TextView line, int kind) {
        this.holder = holder;
        this.line = line;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (kind) {
            case 7: {
                MusicLyricsOverlayView view = ViewStyles.ancestor(v, MusicLyricsOverlayView.class);
                if (view == null) break;
                MusicLyricsOverlayView.applyFocusStyle(view, line);
                if (!hasFocus) break;
                view.focusedLine = holder.getBindingAdapterPosition();
                view.manualScroll = true;
                view.lastScrollAllowedAt = SystemClock.uptimeMillis() + BROWSE_HOLD_MS;
                view.removeCallbacks(view.scrollRunnable);
                view.postDelayed(view.scrollRunnable, BROWSE_HOLD_MS);
                break;
            }
        }
    }
}
