package androidx.base;

import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.ui.common.widget.MusicLyricsOverlayView;

/**
 * Focuses a lyric row once the list has scrolled to it (kind 9); the list itself if the row is not laid out.
 */
public final class LyricRowFocusTask implements Runnable {
    public final MusicLyricsOverlayView view;
    public final int index;
    public final int kind;

    public LyricRowFocusTask(MusicLyricsOverlayView view, int index, int kind) {
        this.view = view;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9: {
                RecyclerView.ViewHolder holder = view.lyricsList.findViewHolderForAdapterPosition(index);
                if (holder != null) holder.itemView.requestFocus();
                else view.lyricsList.requestFocus();
                break;
            }
        }
    }
}
