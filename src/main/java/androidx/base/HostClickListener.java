/*
 * Sends each music-surface button click to the player screen. Previous and next go to the host
 * itself, and every other action goes to the DirectPlayActivity reached through the host, which
 * must be a DirectPlayControls. Phone and TV kinds that do the same thing share a case.
 */
package androidx.base;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.github.tvbox.osc.ui.common.DialogStyler;
import com.github.tvbox.osc.ui.common.MusicPlayerSurface;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;

/**
 * The music surfaces' buttons that act on the player screen. Phone: 0 details, 1 minimise,
 * 2 previous, 3 play/pause, 4 next. TV: 5 next, 6 audio effects, 7 download, 8 favourite,
 * 9 previous, 10 play/pause.
 */
public final class HostClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public HostClickListener(MusicPlayerSurface.MusicPlayerHost host, int kind) {
        this.owner = host;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        MusicPlayerSurface.MusicPlayerHost host = (MusicPlayerSurface.MusicPlayerHost) owner;
        DirectPlayActivity activity = ((DirectPlayActivity.DirectPlayControls) host).activity;
        switch (kind) {
            case 0:
                // Builds the details dialog from the activity's title, artist and url, with artist
                // and url on separate lines. DialogStyler styles it after show() has returned it.
                DialogStyler.styleDialog(activity, new AlertDialog.Builder(activity).setTitle(activity.title).setMessage(activity.artist + "\n" + activity.url).show());
                break;
            case 1:
                activity.minimise();
                break;
            case 2:
            case 9:
                // Previous and next go through the host rather than the activity.
                host.playPrevious();
                break;
            case 3:
            case 10:
                activity.togglePlayback();
                break;
            case 4:
            case 5:
                host.playNext();
                break;
            case 6:
                activity.showAudioEffects();
                break;
            case 7:
                activity.downloadCurrent();
                break;
            case 8:
                activity.toggleFavorite();
                // toggleFavorite runs first, on the click's thread. Then a FavoriteStateTask of
                // kind 20 starts on a thread of its own with the clicked view, which must be an
                // ImageView or the cast throws.
                new Thread(new FavoriteStateTask(activity, (ImageView) view, 20), "music-favorite-state").start();
                break;
        }
    }
}
