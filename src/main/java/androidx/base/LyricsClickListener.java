package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.common.widget.MusicLyricsOverlayView;

/**
 * Clicks in the lyrics view: 9 the close button leaves the full-screen bar (the lyrics stay), 10 a list row
 * seeks to its line.
 */
public final class LyricsClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public LyricsClickListener(MusicLyricsOverlayView view, int kind) {
        this.owner = view;
        this.kind = kind;
    }

    public LyricsClickListener(MusicLyricsOverlayView.LyricViewHolder holder, int kind) {
        this.owner = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 9:
                ((MusicLyricsOverlayView) owner).controlBar.setVisibility(View.GONE);
                break;
            case 10: {
                MusicLyricsOverlayView view = ViewStyles.ancestor(v, MusicLyricsOverlayView.class);
                int position = ((MusicLyricsOverlayView.LyricViewHolder) owner).getBindingAdapterPosition();
                // The empty-message row has no line.
                if (view != null && position >= 0 && position < view.lines.size()) LyricLineClickListener.seek(view, view.lines.get(position));
                break;
            }
        }
    }
}
