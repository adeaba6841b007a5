/*
 * Adapts the phone music surface whenever its size changes. The listener stores the new width and
 * height on the surface and sets layoutReady. Outside the wide layout it also resizes the controls
 * container and retunes three row margins. Finally it posts refreshLayout so the content panel is
 * rebuilt for the new size.
 */
package androidx.base;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.github.tvbox.osc.ui.common.MusicPlayerSurface;

/**
 * Follows the phone surface's size: records it, and on a landscape narrow layout (layoutReady)
 * moves the controls to the right half with shorter rows, then rebuilds the content panel.
 */
public final class RowLayoutListener implements View.OnLayoutChangeListener {
    public final MusicPlayerSurface surface;
    public final LinearLayout timeRow;
    public final LinearLayout transportRow;
    public final LinearLayout volumeRow;
    public final LinearLayout actionRow;

    public RowLayoutListener(MusicPlayerSurface surface, LinearLayout timeRow, LinearLayout transportRow, LinearLayout volumeRow, LinearLayout actionRow) {
        this.surface = surface;
        this.timeRow = timeRow;
        this.transportRow = transportRow;
        this.volumeRow = volumeRow;
        this.actionRow = actionRow;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        MusicPlayerSurface s = surface;
        int width = right - left, height = bottom - top;
        // Landscape needs the narrow layout and a width greater than the height; the wide layout
        // never counts. For example, 1920 by 1080 with wideLayout false is landscape.
        boolean landscape = !s.wideLayout && width > height;
        // A layout pass that keeps the same size returns here, so it changes nothing and posts no
        // refresh.
        if (width == s.surfaceWidth && height == s.surfaceHeight) return;
        s.surfaceWidth = width;
        s.surfaceHeight = height;
        s.layoutReady = landscape;
        if (!s.wideLayout) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) s.controlsContainer.getLayoutParams();
            // In landscape the controls take the right half less 28 dp: 1000 px wide at 1 px per
            // dp gives 472 px, with a 28 dp right margin. Otherwise -1 (MATCH_PARENT) fills the
            // width.
            params.width = landscape ? width / 2 - s.dp(28) : -1;
            params.gravity = (landscape ? Gravity.END : Gravity.CENTER_HORIZONTAL) | Gravity.BOTTOM;
            params.rightMargin = landscape ? s.dp(28) : 0;
            s.controlsContainer.setLayoutParams(params);
            s.setMargins(transportRow, landscape ? 64 : 84, landscape ? 4 : 12, landscape ? 4 : 14);
            s.setMargins(volumeRow, landscape ? 32 : 40, 0, 0);
            s.setMargins(actionRow, landscape ? 48 : 56, 0, 0);
        }
        // This is posted rather than called so the rebuild runs after the current layout pass
        // ends.
        s.post(s::refreshLayout);
    }
}
