package androidx.base;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.github.tvbox.osc.ui.common.MusicPlayerSurface;
import com.github.tvbox.osc.ui.common.TvSettingsSidebar;

/**
 * Focus listener for views of several owners; kind picks what a focus change does.
 */
public final class FocusListener implements View.OnFocusChangeListener {
    public final Object owner;
    public final int kind;
    public final int radius;
    public final Drawable background;

    public FocusListener(TvSettingsSidebar sidebar, int kind) {
        this.owner = sidebar;
        this.kind = kind;
        this.radius = 0;
        this.background = null;
    }

    /** Radius in dp of the focus highlight; background is what the view shows without focus. */
    public FocusListener(MusicPlayerSurface surface, int radius, Drawable background, int kind) {
        this.owner = surface;
        this.kind = kind;
        this.radius = radius;
        this.background = background;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0: {
                // The wide phone layout keeps selection in the highlight; the narrow one puts the plain background back.
                MusicPlayerSurface surface = (MusicPlayerSurface) owner;
                if (surface.wideLayout) surface.applyFocusBackground(view, hasFocus, radius);
                else view.setBackground(hasFocus ? surface.createRoundedBackground(0x33FFFFFF, radius) : background);
                break;
            }
            case 3: {
                // The sidebar remembers whether one of its items holds focus; a focused item is chosen.
                TvSettingsSidebar sidebar = (TvSettingsSidebar) owner;
                sidebar.focused = hasFocus;
                if (hasFocus) sidebar.updateSelection(IndexedClickListener.keyOf(sidebar, view));
                break;
            }
        }
    }
}
