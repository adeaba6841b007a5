package androidx.base;

import android.view.KeyEvent;
import android.view.View;

import com.github.tvbox.osc.ui.common.widget.MusicLyricsOverlayView;

import java.util.List;

/**
 * What the player screen drives a music surface (phone or TV) through.
 */
public interface MusicSurface {
    View getView();

    void updateProgress(long position, long duration, boolean playing);

    void setQueue(List<QueueEntry> entries, int currentIndex);

    /** True when Back was used by the surface (it left a panel or menu). */
    boolean handleBack();

    boolean handleKeyEvent(KeyEvent event);

    void toggleLyrics();

    /** The video view's play state: -1 error, 1 preparing, 5 completed, others playing or paused. */
    void setPlaybackState(int state);

    void showQueue();

    void restoreMode(String mode);

    String getModeName();

    MusicLyricsOverlayView getLyricsView();

    List<QueueEntry> entries();
}
