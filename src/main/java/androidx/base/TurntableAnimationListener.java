/*
 * Copies each frame's animated value into one field of the turntable view, either rotation or
 * needleProgress depending on kind, then invalidates so the next draw uses it.
 */
package androidx.base;

import android.animation.ValueAnimator;

import com.github.tvbox.osc.ui.common.widget.CleanTurntableView;

/**
 * Turntable animation steps: 0 the disc's rotation, 1 the tonearm's swing.
 */
public final class TurntableAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final CleanTurntableView view;
    public final int kind;

    public TurntableAnimationListener(CleanTurntableView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs a float animator, such as one built with ofFloat. Other value types throw
        // ClassCastException.
        float value = (float) animation.getAnimatedValue();
        switch (kind) {
            case 0:
                view.rotation = value;
                break;
            case 1:
                view.needleProgress = value;
                break;
        }
        // Runs for every kind, including those the switch ignores.
        view.invalidate();
    }
}
