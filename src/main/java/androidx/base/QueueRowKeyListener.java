/*
 * Lets D-pad DOWN leave the TV queue list from its last row. The listener finds the surface above
 * the row and moves focus to that surface's seek bar.
 */
package androidx.base;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.github.tvbox.osc.ui.tv.TvMusicPlayerSurface;

/**
 * Keys on a TV queue row (kind 5): DOWN on the last row goes on to the seek bar below the list.
 */
public final class QueueRowKeyListener implements View.OnKeyListener {
    public final TvMusicPlayerSurface.QueueHolder holder;
    public final LinearLayout row;
    public final int kind;

    public QueueRowKeyListener(TvMusicPlayerSurface.QueueHolder holder, LinearLayout row, int kind) {
        this.holder = holder;
        this.row = row;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (kind) {
            case 5: {
                TvMusicPlayerSurface surface = ViewStyles.ancestor(row, TvMusicPlayerSurface.class);
                // The key is consumed only when every test passes and the seek bar takes focus;
                // otherwise it falls through to normal focus search. Only ACTION_DOWN counts, and
                // the last row of a 5-entry queue is position 4.
                return surface != null && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        && holder.getBindingAdapterPosition() == surface.queue.size() - 1 && surface.seekBar.requestFocus();
            }
        }
        return false;
    }
}
