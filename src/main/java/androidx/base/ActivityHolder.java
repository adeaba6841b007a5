package androidx.base;

import com.github.tvbox.osc.ui.common.MusicMiniBar;
import com.github.tvbox.osc.ui.common.activity.MediaCenterActivity;

/**
 * The mini bar's host: the media center whose page and overlay decide when the bar shows.
 */
public final class ActivityHolder implements MusicMiniBar.ActivityHost {
    public final MediaCenterActivity activity;

    public ActivityHolder(MediaCenterActivity activity) {
        this.activity = activity;
    }
}
