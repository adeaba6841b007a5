package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.view.View;

import androidx.base.DanmakuCallbacks;

/**
 * Stand-in for the view of a DanmakuFlameMaster fork no registry serves (obfuscated names kept):
 * it keeps the play state and position it is given and draws no comments. c is its draw handler,
 * whose d is true while stopped or paused; c is null once released.
 */
public class DanmakuView extends View {
    public DrawHandler c = new DrawHandler();
    public DanmakuCallbacks.Callback callback;
    public long position;

    public DanmakuView(Context context) {
        super(context);
    }

    public void setCallback(DanmakuCallbacks.Callback callback) { this.callback = callback; }

    /** Prepared: it can play until released. */
    public boolean h() { return c != null; }

    /** Pause. */
    public void k() { if (c != null) c.d = true; }

    /** Release. */
    public void o() { c = null; }

    /** Resume. */
    public void p() { if (c != null) c.d = false; }

    /** Seek. */
    public void q(long positionMs) { position = positionMs; }

    public static final class DrawHandler {
        public boolean d = true;
    }
}
