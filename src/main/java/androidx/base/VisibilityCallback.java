package androidx.base;

import com.github.tvbox.osc.ui.common.MusicMiniBar;

/**
 * Told when the mini bar shows or hides.
 */
public interface VisibilityCallback extends MusicMiniBar.VisibilityListener {
    void onVisibilityChanged(boolean visible);
}
