package androidx.base;

import android.view.View;
import android.view.ViewGroup;

import com.github.tvbox.osc.ui.tv.TvMusicPlayerSurface;

/**
 * The TV turntable's frame was laid out (kind 3): the turntable becomes the largest square in it.
 */
public final class SurfaceLayoutListener implements View.OnLayoutChangeListener {
    public final TvMusicPlayerSurface surface;
    public final int kind;

    public SurfaceLayoutListener(TvMusicPlayerSurface surface, int kind) {
        this.surface = surface;
        this.kind = kind;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (kind) {
            case 3: {
                int size = Math.min(right - left, bottom - top);
                ViewGroup.LayoutParams params = surface.turntable.getLayoutParams();
                if (size <= 0 || params.width == size && params.height == size) break;
                params.width = size;
                params.height = size;
                // Not during this layout pass: a new one is asked for after it.
                surface.turntable.post(() -> surface.turntable.setLayoutParams(params));
                break;
            }
        }
    }
}
