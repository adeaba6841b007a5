package androidx.base;

import android.widget.TextView;

import com.github.tvbox.osc.ui.common.widget.MusicLyricsOverlayView;

/**
 * Scrolls the lyrics so the current line sits in the middle (kind 23).
 */
public final class LyricsCenterTask implements Runnable {
    public final MusicLyricsOverlayView view;
    public final TextView line;
    public final int kind;

    public LyricsCenterTask(MusicLyricsOverlayView view, TextView line, int kind) {
        this.view = view;
        this.line = line;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 23:
                view.scrollView.smoothScrollTo(0, Math.max(0, line.getTop() + line.getHeight() / 2 - view.scrollView.getHeight() / 2));
                break;
        }
    }
}
