/*
 * Checks music player rules outside its surface: time formatting, and keeping the current entry
 * through queue moves and removals. It also covers which play order repeats one track, how
 * auto-continue follows the order, and visualizer setting parsing. Further tests check spectrum
 * bars after a style change, the lyrics offset in the plain view, and that the turntable keeps its
 * own artwork copy. It reuses the album and player helpers of MusicPlayerSurfaceTest.
 */
package com.boxplayer.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.base.CoverLoadListener;
import androidx.base.QueueEntry;

import com.github.tvbox.osc.ui.common.MusicQueueButtons;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;
import com.github.tvbox.osc.ui.common.widget.CleanTurntableView;
import com.github.tvbox.osc.ui.common.widget.MusicLyricsOverlayView;
import com.github.tvbox.osc.ui.common.widget.MusicSpectrumView;
import com.github.tvbox.osc.ui.common.widget.VisualizerSettings;
import com.github.tvbox.osc.ui.tv.TvMusicPlayerSurface;
import com.orhanobut.hawk.Hawk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.boxplayer.music.MusicPlayerSurfaceTest.idle;
import static com.boxplayer.music.MusicPlayerSurfaceTest.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicRulesTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void timesShowMinutesAndSeconds() {
        // Minutes are not folded into hours: 3725000 ms is 3725 s, or 62 min 5 s; 125999 ms drops
        // its fraction to 125 s, giving 2:05; a negative time shows as 0:00.
        assertEquals("62:05", TvMusicPlayerSurface.formatTime(3725000));
        assertEquals("2:05", TvMusicPlayerSurface.formatTime(125999));
        assertEquals("0:00", TvMusicPlayerSurface.formatTime(-4000));
    }

    @Test
    public void movesKeepTheCurrentEntry() throws Exception {
        DirectPlayActivity activity = MusicPlayerSurfaceTest.playAlbum(folder.getRoot()).get();
        activity.playIndex(1);
        QueueEntry current = activity.queue.get(1);
        // With index 1 playing, moving entry 2 to 0 pushes the current one to 2, moving it from 2
        // to 0 brings it to 0, and moving 1 to 2 leaves it at 0.
        activity.moveQueueItem(2, 0);
        assertEquals(2, activity.queueIndex);
        activity.moveQueueItem(2, 0);
        assertEquals(0, activity.queueIndex);
        activity.moveQueueItem(1, 2);
        assertEquals(current, activity.queue.get(activity.queueIndex));
        // Removing another entry keeps the same entry current and leaves two in the surface's
        // list.
        activity.removeQueueItem(1);
        assertEquals(current, activity.queue.get(activity.queueIndex));
        assertEquals(2, activity.surface.entries().size());
    }

    @Test
    public void onlyLoopRepeatsOneAndAutoContinueFollowsTheOrder() throws Exception {
        DirectPlayActivity activity = MusicPlayerSurfaceTest.playAlbum(folder.getRoot()).get();
        // A separate button row on the same controls reads the order each time updateButtons runs.
        MusicQueueButtons buttons = new MusicQueueButtons(activity, activity.controls);
        for (String order : new String[]{"sequence", "list", "loop"}) {
            DirectPlayActivity.applyPlayOption(activity, order);
            buttons.updateButtons();
            // Only loop marks the repeat button; list does not, though it also wraps the queue.
            assertEquals(order, "loop".equals(order), buttons.buttons[1].isSelected());
        }
        // A track that ends under "loop" plays again.
        player(activity).seekTo(199900);
        idle(1000);
        assertEquals(0, activity.queueIndex);
        assertTrue(activity.videoView.isPlaying());
        // Without auto-continue an ended track stops; with it the next follows, and "sequence" ends at the last.
        DirectPlayActivity.applyPlayOption(activity, "sequence");
        player(activity).seekTo(199900);
        idle(1000);
        assertEquals(5, activity.videoView.getCurrentPlayState());
        // Turning the option on stores it under music.automaticContinuation and, with the track
        // already ended, moves on to index 1 within 600 ms.
        activity.controls.toggleOption("automaticContinuation");
        assertTrue(Hawk.get("music.automaticContinuation", false));
        idle(600);
        assertEquals(1, activity.queueIndex);
        activity.playIndex(2);
        player(activity).seekTo(199900);
        idle(1600);
        // Index 2 is the last entry, so under sequence its end leaves it in place.
        assertEquals(2, activity.queueIndex);
        assertEquals(5, activity.videoView.getCurrentPlayState());
    }

    @Test
    public void visualizerSettingsClampAndFallBack() {
        assertEquals(1.5f, VisualizerSettings.clamp(3f, .5f, 1.5f), 0);
        assertEquals(.5f, VisualizerSettings.clamp(-1f, .5f, 1.5f), 0);
        // With the bounds reversed the lower one wins: clamp(1, 2, 0) gives 2.
        assertEquals(2f, VisualizerSettings.clamp(1f, 2f, 0f), 0);
        assertEquals(VisualizerSettings.TurntableTheme.SILVER_HIFI, VisualizerSettings.TurntableTheme.from("SILVER_HIFI"));
        // Names match only exactly: a lower-case name falls back to MECHANICAL, null to STANDARD
        // and an unknown name to AUTO.
        assertEquals(VisualizerSettings.TurntableTheme.MECHANICAL, VisualizerSettings.TurntableTheme.from("silver_hifi"));
        assertEquals(VisualizerSettings.ParticlePreset.STANDARD, VisualizerSettings.ParticlePreset.from(null));
        assertEquals(VisualizerSettings.ParticleQuality.AUTO, VisualizerSettings.ParticleQuality.from("ULTRA"));
    }

    @Test
    public void spectrumBarsStayInTheViewWhenTheStyleChanges() {
        MusicSpectrumView spectrum = new MusicSpectrumView(RuntimeEnvironment.getApplication());
        spectrum.layout(0, 0, 600, 40);
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 40, Bitmap.Config.ARGB_8888));
        spectrum.setCompactStyle(true);
        spectrum.setPlaying(true);
        for (int frame = 0; frame < 20; frame++) spectrum.draw(canvas);
        spectrum.setPlaying(false);
        spectrum.setCompactStyle(false);
        // The last frame, drawn after leaving the compact style while stopped, must not place a
        // bar above the view's top edge.
        spectrum.draw(canvas);
        assertTrue(spectrum.barRect.top >= 0);
    }

    @Test
    public void offsetsAndArtworkCopies() {
        Context context = RuntimeEnvironment.getApplication();
        // The offset given with the lyrics moves the lines in the plain (scroll) view too.
        MusicLyricsOverlayView lyrics = new MusicLyricsOverlayView(context, false);
        lyrics.setLyrics("[00:01.00]一\n[00:03.00]二", 1500);
        lyrics.setPlaybackPosition(1600);
        assertEquals(1, lyrics.currentLine);
        // The turntable recycles its artwork when it leaves the window: never the loader's bitmap.
        Bitmap loaded = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        CleanTurntableView turntable = new CleanTurntableView(context);
        // The listener gives the turntable's renderer a copy rather than the loaded bitmap, so
        // recycling on detach leaves the loader's bitmap usable.
        new CoverLoadListener(turntable, 5).onLoaded(loaded);
        assertNotSame(loaded, turntable.renderer.artwork);
        turntable.onDetachedFromWindow();
        assertFalse(loaded.isRecycled());
    }
}
