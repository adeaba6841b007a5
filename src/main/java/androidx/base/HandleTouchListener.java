/*
 * Minimises the player when a drag on the phone handle ends far enough below where it began. It
 * records the finger's Y on the way down and compares it with the Y on the way up.
 */
package androidx.base;

import android.view.MotionEvent;
import android.view.View;

import com.github.tvbox.osc.ui.common.MusicPlayerSurface;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;

/**
 * The phone surface's handle (kind 0): a downward swipe minimises the player; a tap is left to
 * the handle's click.
 */
public final class HandleTouchListener implements View.OnTouchListener {
    public final MusicPlayerSurface surface;
    public final MusicPlayerSurface.MusicPlayerHost host;
    public final int kind;
    /**
     * This is the raw screen Y of the last ACTION_DOWN, so it does not change when the handle
     * moves under the finger.
     */
    public float startY;

    public HandleTouchListener(MusicPlayerSurface surface, MusicPlayerSurface.MusicPlayerHost host, int kind) {
        this.surface = surface;
        this.host = host;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0:
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) startY = event.getRawY();
                // Only an ACTION_UP whose raw Y is at least surface.dp(48) below startY counts.
                // Any other event, or a shorter or upward drag, returns false so the view still
                // handles it. For example, if surface.dp(48) gives 144, a drag from 300 down to
                // 420 covers 120 and is not taken.
                if (event.getActionMasked() != MotionEvent.ACTION_UP || event.getRawY() - startY < surface.dp(48)) return false;
                ((DirectPlayActivity.DirectPlayControls) host).activity.minimise();
                // Returning true consumes the up event, so a swipe does not also fire the handle's
                // click.
                return true;
        }
        return false;
    }
}
