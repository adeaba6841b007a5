package androidx.base;

import android.view.KeyEvent;
import android.view.View;

import com.github.tvbox.osc.ui.common.widget.MusicLyricsOverlayView;

/**
 * Keys on a lyric row (kind 1): LEFT goes to the surface's control, DOWN on the last row to its seek bar.
 */
public final class LyricRowKeyListener implements View.OnKeyListener {
    public final MusicLyricsOverlayView.LyricViewHolder holder;
    public final int kind;

    public LyricRowKeyListener(MusicLyricsOverlayView.LyricViewHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (kind) {
            case 1: {
                MusicLyricsOverlayView view = ViewStyles.ancestor(v, MusicLyricsOverlayView.class);
                if (view == null || event.getAction() != KeyEvent.ACTION_DOWN) return false;
                view.keyRepeatCount = event.getRepeatCount();
                int target = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? view.controlFocusId
                        : keyCode == KeyEvent.KEYCODE_DPAD_DOWN && holder.getBindingAdapterPosition() == view.adapter.getItemCount() - 1 ? view.seekFocusId : 0;
                View next = target == 0 ? null : v.getRootView().findViewById(target);
                return next != null && next.requestFocus();
            }
        }
        return false;
    }
}
