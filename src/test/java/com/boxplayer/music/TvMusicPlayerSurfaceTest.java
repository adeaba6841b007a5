/*
 * Drives the music player's TV surface the way a remote would, in a landscape television
 * configuration. Each test starts an album through MusicPlayerSurfaceTest.playAlbum in a temporary
 * folder. key() sends down and up events to the activity, then moves focus for any arrow the
 * screen left alone. The first test walks through playback, seeking, the options dialog, the queue
 * panel and the panel's survival across recreation. The other two check the lyrics overlay's close
 * button and the colour of a label in a dialog.
 */
package com.boxplayer.music;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.base.ThemeUtils;

import com.debugly.fsplayer.player.FSPlayer;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;
import com.github.tvbox.osc.ui.common.widget.MusicLyricsOverlayView;
import com.github.tvbox.osc.ui.tv.TvMusicPlayerSurface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.boxplayer.music.MusicPlayerSurfaceTest.find;
import static com.boxplayer.music.MusicPlayerSurfaceTest.idle;
import static com.boxplayer.music.MusicPlayerSurfaceTest.player;
import static com.boxplayer.music.MusicPlayerSurfaceTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Under these qualifiers the activity's surface is expected to be the TV one; surface() casts to
 * it, so any other surface fails every test with a ClassCastException.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TvMusicPlayerSurfaceTest {
    /**
     * Holds the album files that playAlbum works from; JUnit deletes it after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reassigned after controller.recreate(), because the recreated screen is a new activity
     * instance.
     */
    DirectPlayActivity activity;

    TvMusicPlayerSurface surface() {
        return (TvMusicPlayerSurface) activity.surface;
    }

    /** A remote key: the screen gets it first; an arrow nothing took moves focus, as the window does. */
    void key(int code) {
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Only the four arrows map to a focus direction; any other key gives 0, and no focus move
        // follows.
        int direction = code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        View focused = surface().findFocus();
        // Focus moves only when the activity did not consume the down event, the key is an arrow
        // and something inside the surface holds focus. This reproduces the window's default arrow
        // navigation, so a sequence like DOWN then three RIGHTs lands where a remote would.
        View next = handled || direction == 0 || focused == null ? null : focused.focusSearch(direction);
        if (next != null) next.requestFocus(direction);
        // Lets posted work such as seeks, panel changes and focus updates run before the next
        // assertion.
        idle(300);
    }

    @Test
    public void remoteDrivesTheTvSurface() throws Exception {
        ActivityController<DirectPlayActivity> controller = MusicPlayerSurfaceTest.playAlbum(folder.getRoot());
        activity = controller.get();
        FSPlayer player = player(activity);
        assertTrue(texts(surface()).contains("晴天"));
        // The album opens with the play button focused, which the OK presses below rely on.
        assertTrue(surface().playButton.hasFocus());

        // Media keys move through the queue; OK on the focused play button pauses.
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(1, activity.queueIndex);
        assertTrue(texts(surface()).contains("七里香"));
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(0, activity.queueIndex);
        // Skipping may leave the activity with a different player, so it is fetched again before
        // the pause checks.
        player = player(activity);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player.isPlaying());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.isPlaying());

        // UP reaches the seek bar, where RIGHT seeks a twentieth on.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(surface().seekBar.hasFocus());
        int progress = surface().seekBar.getProgress();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(progress + 50, surface().seekBar.getProgress());
        // Each seek-bar step is worth 200 ms here, so RIGHT's 50 steps should put the player near
        // 200 × (progress + 50) ms. The 3 s tolerance absorbs the time playback runs on while
        // key() idles.
        assertEquals(200L * (progress + 50), player.getCurrentPosition(), 3000);

        // MENU opens the options; Back closes them before anything else.
        key(KeyEvent.KEYCODE_MENU);
        assertNotNull(surface().dialog);
        // Back is called directly, so only its handling of the open dialog is tested; the screen
        // must stay open.
        activity.onBackPressed();
        idle(100);
        assertNull(surface().dialog);
        assertFalse(activity.isFinishing());

        // The queue panel: DOWN from the seek bar, RIGHT along the controls to the queue button.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("播放队列", surface().findFocus().getContentDescription());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(TvMusicPlayerSurface.PanelMode.QUEUE, surface().mode);
        // Opening the panel hands focus to its first row, which the MENU below acts on.
        assertEquals(surface().queueList.getChildAt(0), surface().findFocus());

        // MENU on a row: "move down" moves the current track, which stays current.
        key(KeyEvent.KEYCODE_MENU);
        // The dialog's own decor view is searched because the options live in a separate window,
        // not in the surface.
        find(surface().dialog.getWindow().getDecorView(), "下移").performClick();
        idle(300);
        // The current track started at index 0; moving it down puts it at 1, and both the
        // activity's queueIndex and the surface's currentIndex must follow it.
        assertEquals("晴天", activity.queue.get(1).title);
        assertEquals(1, activity.queueIndex);
        assertEquals(1, surface().currentIndex);

        // The panel survives recreation; Back leaves it, then the screen.
        controller.recreate();
        activity = controller.get();
        // The longer idle gives the rebuilt activity time to restore its panel before the mode is
        // checked.
        idle(600);
        assertEquals(TvMusicPlayerSurface.PanelMode.QUEUE, surface().mode);
        // Back is layered: the first press goes from QUEUE to LISTEN, and only the second finishes
        // the activity.
        activity.onBackPressed();
        assertEquals(TvMusicPlayerSurface.PanelMode.LISTEN, surface().mode);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lyricsCloseLeavesTheTimingBarAndKeepsTheLyrics() throws Exception {
        activity = MusicPlayerSurfaceTest.playAlbum(folder.getRoot()).get();
        surface().lyricsButton.performClick();
        // The click followed by the long click on the lyrics button must leave the overlay with
        // its close button showing.
        surface().lyricsButton.performLongClick();
        MusicLyricsOverlayView lyrics = surface().lyricsView;
        assertTrue(lyrics.closeButton.isShown());
        lyrics.closeButton.performClick();
        // Closing hides only the overlay's control bar; the lyrics view itself stays shown.
        assertFalse(lyrics.controlBar.isShown());
        assertTrue(lyrics.isShown());
    }

    @Test
    public void audioEffectsLabelReadsOnTheDarkDialog() throws Exception {
        activity = MusicPlayerSurfaceTest.playAlbum(folder.getRoot()).get();
        find(surface(), "音效").performClick();
        // The surface does not hold this dialog, so the test reaches it through ShadowDialog's
        // latest dialog; the label's colour must equal ThemeUtils' text colour for the activity.
        TextView label = (TextView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "倍速 · 1.0");
        assertEquals(ThemeUtils.getTextColor(activity), label.getCurrentTextColor());
    }
}
