package androidx.base;

import com.github.tvbox.osc.ui.common.widget.MusicLyricsOverlayView;

/**
 * Posted when the TV lyrics panel opens (kind 2): scrolls to the current line and focuses it.
 */
public final class LyricsViewTask implements Runnable {
    public final MusicLyricsOverlayView view;
    public final int kind;

    public LyricsViewTask(MusicLyricsOverlayView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                view.scrollToCurrentLine();
                break;
        }
    }
}
