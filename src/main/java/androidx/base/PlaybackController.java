package androidx.base;

import android.content.Intent;

import com.github.tvbox.osc.player.service.PlaybackForegroundService;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;

/**
 * The player that is playing, as the playback notification and the mini bar see it: it shows the
 * notification through PlaybackForegroundService and answers its buttons. One at a time (INSTANCE).
 */
public final class PlaybackController {
    public static PlaybackController INSTANCE;

    public final DirectPlayActivity activity;
    public final Item currentItem;

    public PlaybackController(DirectPlayActivity activity, Item currentItem) {
        this.activity = activity;
        this.currentItem = currentItem;
    }

    /** Shows or refreshes the notification with the current title and play state. */
    public void update() {
        PlaybackForegroundService.startPlayback(activity, currentItem.title, isPlaying(), null, DirectPlayActivity.class);
    }

    /** Brings the player back to the front. */
    public Intent createContentIntent() {
        return new Intent(activity, DirectPlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    public void togglePlayback() {
        activity.togglePlayback();
    }

    /** +1 next, -1 previous. */
    public void skip(int direction) {
        activity.skip(direction);
    }

    public CharSequence getTitle() {
        return currentItem.title;
    }

    public CharSequence getArtist() {
        return currentItem.artist;
    }

    public Item getCurrentItem() {
        return currentItem;
    }

    public boolean isPlaying() {
        return activity.videoView.isPlaying();
    }

    /** Ends the controller and pauses its player; safe to call again. */
    public static void release() {
        PlaybackController controller = INSTANCE;
        if (controller == null) return;
        INSTANCE = null;
        controller.activity.onPlaybackReleased();
    }

    /** What is playing: title, artist and cover art URL (null for none). */
    public static final class Item {
        public final String title;
        public final String artist;
        public final String artUrl;

        public Item(String title, String artist, String artUrl) {
            this.title = title;
            this.artist = artist;
            this.artUrl = artUrl;
        }
    }
}
