package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.common.MusicPlayerSurface;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;
import com.github.tvbox.osc.ui.common.activity.DownloadManagerActivity;
import com.github.tvbox.osc.ui.common.widget.MusicLyricsOverlayView;

/**
 * Long presses of several owners; kind picks the action. 0: a music surface's lyrics button shows or
 * hides the lyrics timing bar (earlier/later); 1: a download row opens its task menu.
 */
public final class LongPressListener implements View.OnLongClickListener {
    public final Object owner;
    public final int kind;

    public LongPressListener(MusicPlayerSurface.MusicPlayerHost host, int kind) {
        this.owner = host;
        this.kind = kind;
    }

    public LongPressListener(DownloadManagerActivity.DownloadViewHolder holder, int kind) {
        this.owner = holder;
        this.kind = kind;
    }

    /** The lyrics view of the surface the host's player screen shows. */
    public static MusicLyricsOverlayView lyricsOf(Object host) {
        return ((DirectPlayActivity.DirectPlayControls) host).activity.surface.getLyricsView();
    }

    @Override
    public boolean onLongClick(View view) {
        switch (kind) {
            case 1: {
                DownloadManagerActivity.DownloadViewHolder holder = (DownloadManagerActivity.DownloadViewHolder) owner;
                DownloadManagerActivity.showTaskMenu((DownloadManagerActivity) holder.itemView.getContext(), holder.task);
                return true;
            }
            case 0: {
                MusicLyricsOverlayView lyrics = lyricsOf(owner);
                lyrics.controlBar.setVisibility(lyrics.controlBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return true;
            }
        }
        return false;
    }
}
