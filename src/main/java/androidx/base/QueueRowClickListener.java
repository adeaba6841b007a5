/*
 * Plays the tapped TV queue row. The listener finds the TvMusicPlayerSurface that encloses the
 * clicked view, then gives the row's adapter position to the player activity's playIndex.
 */
package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;
import com.github.tvbox.osc.ui.tv.TvMusicPlayerSurface;

/**
 * A TV queue row clicked (kind 16): its entry plays.
 */
public final class QueueRowClickListener implements View.OnClickListener {
    public final TvMusicPlayerSurface.QueueHolder holder;
    public final int kind;

    public QueueRowClickListener(TvMusicPlayerSurface.QueueHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 16: {
                TvMusicPlayerSurface surface = ViewStyles.ancestor(view, TvMusicPlayerSurface.class);
                // The adapter position is read at click time, so a row moved since it was bound
                // still plays its current entry. An unbound row reports a negative position, and
                // the check below skips it.
                int position = holder.getBindingAdapterPosition();
                if (surface != null && position >= 0) ((DirectPlayActivity.DirectPlayControls) surface.callback).activity.playIndex(position);
                break;
            }
        }
    }
}
