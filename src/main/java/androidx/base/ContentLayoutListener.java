package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.common.MusicPlayerSurface;

/**
 * The phone surface's controls changed height (kind 0): the content panel above them is rebuilt
 * to fit, after the layout pass.
 */
public final class ContentLayoutListener implements View.OnLayoutChangeListener {
    public final MusicPlayerSurface surface;
    public final int kind;

    public ContentLayoutListener(MusicPlayerSurface surface, int kind) {
        this.surface = surface;
        this.kind = kind;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (kind) {
            case 0:
                if (bottom - top != oldBottom - oldTop) surface.post(surface::refreshLayout);
                break;
        }
    }
}
