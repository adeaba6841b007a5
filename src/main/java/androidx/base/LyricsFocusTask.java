package androidx.base;

import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.ui.common.widget.MusicLyricsOverlayView;

/**
 * Lyrics view tasks: 0 gives focus back to the current row after a scroll, 1 ends a D-pad
 * browse and centres the current line again.
 */
public final class LyricsFocusTask implements Runnable {
    public final MusicLyricsOverlayView view;
    public final int kind;

    public LyricsFocusTask(MusicLyricsOverlayView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                RecyclerView.ViewHolder holder = view.lyricsList.findViewHolderForAdapterPosition(view.currentLine);
                if (holder != null) holder.itemView.requestFocus();
                break;
            }
            case 1:
                view.manualScroll = false;
                view.centerCurrentLine();
                break;
        }
    }
}
