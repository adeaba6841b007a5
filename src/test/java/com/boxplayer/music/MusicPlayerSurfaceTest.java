/*
 * Drives the music surface of DirectPlayActivity over a temporary album of three one-byte .mp3
 * files, whose titles and artists come from Robolectric's metadata shadow, with a .lrc beside the
 * first. Helpers find views by visible text or content description, click them and advance the
 * main looper. player() fixes each FSPlayer's length at 200 s so times and seeks have a scale.
 * Tests cover the transport buttons and seek bar, the audio output picker, lyric highlighting and
 * offset, and queue reordering with shuffle and repeat.
 */
package com.boxplayer.music;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaRouter;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.debugly.fsplayer.player.FSPlayer;
import com.github.tvbox.osc.player.FsMediaPlayer;
import com.github.tvbox.osc.ui.common.MusicPlayerSurface;
import com.github.tvbox.osc.ui.common.MusicQueueButtons;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h860dp")
public class MusicPlayerSurfaceTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** Three tagged local audio files, the first with lyrics beside it, played from the first in audio mode. */
    static ActivityController<DirectPlayActivity> playAlbum(File dir) throws Exception {
        String[][] tracks = {{"1.mp3", "晴天", "周杰伦"}, {"2.mp3", "七里香", "周杰伦"}, {"3.mp3", "稻香", "周杰伦"}};
        for (String[] track : tracks) {
            String path = new File(dir, track[0]).getPath();
            // Each file holds a single byte; its tags are served by ShadowMediaMetadataRetriever,
            // keyed on the exact path.
            Files.write(new File(path).toPath(), new byte[]{1});
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, track[1]);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, track[2]);
        }
        // Named after 1.mp3 to sit beside the first track: the ti tag is metadata, and the rest
        // gives lines at 1 s, 3 s and 6 s, the last two sharing one text.
        Files.write(new File(dir, "1.lrc").toPath(), "[ti:晴天]\n[00:01.00]故事的小黄花\n[00:03.00][00:06.00]从出生那年就飘着\n".getBytes("UTF-8"));
        // A non-audio file in the same folder, which must not become a queue entry.
        Files.write(new File(dir, "notes.txt").toPath(), new byte[]{1});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectPlayActivity.class)
                .putExtra("url", new File(dir, "1.mp3").getPath()).putExtra("audioMode", true);
        ActivityController<DirectPlayActivity> controller = Robolectric.buildActivity(DirectPlayActivity.class, intent).setup();
        // 600 ms of main-looper time lets playback start and the surface fill in before tests
        // inspect it.
        idle(600);
        return controller;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The one-byte test files have no length the player can read; each track is given 200 s once it plays. */
    static FSPlayer player(DirectPlayActivity activity) {
        FSPlayer player = ((FsMediaPlayer) activity.videoView.getMediaPlayer()).mMediaPlayer;
        player.duration = 200000;
        return player;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden views and everything under them are skipped, so only what is on screen is
        // collected.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view.getContentDescription() != null) texts.add(view.getContentDescription().toString());
        // A view's text comes first, then its content description, then its children depth first,
        // in tree order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Matches on a TextView's text or on any view's content description; since && binds before
        // ||, the description check applies to every view, not only text views.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) || text.equals(view.getContentDescription())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static MusicPlayerSurface surface(DirectPlayActivity activity) {
        return (MusicPlayerSurface) activity.surface;
    }

    static void click(DirectPlayActivity activity, String text) {
        find(activity.surface.getView(), text).performClick();
        // Each click is followed by 600 ms of looper time so posted UI updates and track changes
        // settle.
        idle(600);
    }

    @Test
    public void showsTrackAndDrivesThePlayer() throws Exception {
        DirectPlayActivity activity = playAlbum(folder.getRoot()).get();
        FSPlayer player = player(activity);
        idle(500);
        List<String> shown = texts(surface(activity));
        assertTrue(shown.toString(), shown.contains("晴天") && shown.contains("周杰伦"));
        // With a 200 s length and about a second played, elapsed shows 0:01 and the remaining
        // 198-odd seconds show in whole seconds as −3:18, with a minus sign rather than a hyphen.
        assertEquals("0:01", surface(activity).elapsedText.getText().toString());
        assertEquals("−3:18", surface(activity).remainingText.getText().toString());

        click(activity, "暂停");
        assertEquals(4, activity.videoView.getCurrentPlayState());
        click(activity, "播放");
        assertTrue(player.isPlaying());

        click(activity, "下一个");
        assertEquals(1, activity.queueIndex);
        assertEquals(new File(folder.getRoot(), "2.mp3").getPath(), ((FsMediaPlayer) activity.videoView.getMediaPlayer()).mMediaPlayer.dataSource);
        assertTrue(texts(surface(activity)).contains("七里香"));
        click(activity, "上一个");
        assertEquals(0, activity.queueIndex);

        // The seek bar is in thousandths: 500 is half of the 200 s track.
        player = player(activity);
        SeekBar bar = surface(activity).progressBar;
        idle(500);
        bar.setProgress(500);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Half of 200000 ms is 100000; the one-second window leaves room for the little playback
        // after the seek.
        assertTrue(player.getCurrentPosition() >= 100000 && player.getCurrentPosition() < 101000);
    }

    @Test
    public void outputPickerFollowsAudioRoutesAndRoutesTheSoundToTheChosenOne() throws Exception {
        DirectPlayActivity activity = playAlbum(folder.getRoot()).get();
        click(activity, "音频输出");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Counts the rows before a route appears, so the growth by one shows the open dialog
        // follows route changes live.
        int before = dialog.getListView().getAdapter().getCount();
        MediaRouter router = activity.getSystemService(MediaRouter.class);
        shadowOf(router).addBluetoothRoute();
        assertEquals(before + 1, dialog.getListView().getAdapter().getCount());
        // The new Bluetooth row is the last, at position before; choosing it selects that route
        // for live audio and closes the picker.
        dialog.getListView().performItemClick(null, before, 0);
        assertTrue(shadowOf(router).isBluetoothRouteSelected(MediaRouter.ROUTE_TYPE_LIVE_AUDIO));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lyricsPanelHighlightsTheLineAtThePosition() throws Exception {
        DirectPlayActivity activity = playAlbum(folder.getRoot()).get();
        player(activity);
        // Opens the lyrics panel; seeking to 3.5 s puts the position between the lines at 3 s and
        // 6 s, so index 1 becomes current.
        click(activity, "歌词");
        activity.controls.seekTo(3500);
        idle(500);
        MusicPlayerSurface surface = surface(activity);
        assertTrue(surface.lyricsView.isShown());
        TextView line = surface.lyricsView.lineViews[surface.lyricsView.currentLine];
        assertEquals("从出生那年就飘着", line.getText().toString());
        assertEquals(0xffffffff, line.getCurrentTextColor());
        assertEquals(0x8fffffff, surface.lyricsView.lineViews[0].getCurrentTextColor());

        // Paused before the second line (at 3 s): "earlier" brings it on, "later" takes it back.
        click(activity, "暂停");
        activity.controls.seekTo(2500);
        // A long click on the lyrics button brings up the offset controls clicked next.
        find(surface, "歌词").performLongClick();
        // At 2.5 s, one step earlier is enough to reach the line at 3 s.
        click(activity, "歌词提前");
        assertEquals(1, surface.lyricsView.currentLine);
        click(activity, "歌词延后");
        click(activity, "歌词延后");
        assertEquals(0, surface.lyricsView.currentLine);
    }

    @Test
    public void queueReordersAndShuffleAndRepeatChangeTheOrder() throws Exception {
        DirectPlayActivity activity = playAlbum(folder.getRoot()).get();
        click(activity, "播放列表");
        MusicPlayerSurface surface = surface(activity);
        // Only the three .mp3 files are entries; notes.txt and 1.lrc are not.
        assertEquals(3, surface.entries().size());
        // Under "next up" the panel lists the entries after the current one.
        List<String> listed = texts(surface.contentContainer);
        // Keeps only what follows the next-up header, so the current 晴天 shown above it does not
        // count.
        listed = listed.subList(listed.indexOf("接下来播放"), listed.size());
        assertTrue(listed.toString(), listed.contains("七里香") && listed.contains("稻香") && !listed.contains("晴天"));

        // Dragging 稻香's handle up one row puts it before 七里香; 晴天 stays current.
        List<View> handles = new ArrayList<>();
        // Drag handles are found by their content description among the panel's touchable views.
        for (View v : surface.contentContainer.getTouchables()) if ("调整顺序".equals(v.getContentDescription())) handles.add(v);
        View handle = handles.get(1);
        // One row pitch is a row's height plus the 4 dp gap, so moving up by exactly that drops
        // the entry one place higher.
        int step = ((View) handle.getParent()).getHeight() + surface.dp(4);
        long now = SystemClock.uptimeMillis();
        // The three events go straight to the handle, standing in for a finger press, drag and
        // release.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 500, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 500 - step, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 500 - step, 0));
        idle(100);
        assertEquals("稻香", activity.queue.get(1).title);
        assertEquals("七里香", activity.queue.get(2).title);
        assertEquals("晴天", activity.queue.get(activity.queueIndex).title);
        // The list was laid out again after the drop.
        listed = texts(surface.contentContainer);
        assertTrue(listed.toString(), listed.indexOf("稻香") < listed.indexOf("七里香"));

        // Shuffle plays the other two, each once, then (no repeat) stays.
        MusicQueueButtons buttons = (MusicQueueButtons) find(surface, "随机播放").getParent();
        // buttons[0] is the shuffle toggle.
        buttons.buttons[0].performClick();
        assertNotNull(activity.pendingItems);
        Set<Integer> played = new HashSet<>();
        click(activity, "下一个");
        played.add(activity.queueIndex);
        click(activity, "下一个");
        played.add(activity.queueIndex);
        assertEquals(Set.of(1, 2), played);
        int last = activity.queueIndex;
        click(activity, "下一个");
        assertEquals(last, activity.queueIndex);

        // Repeat steps to repeat-all (the end wraps) and then repeat-one.
        click(activity, "播放列表");
        buttons = (MusicQueueButtons) find(surface(activity), "随机播放").getParent();
        // The first click turns shuffle off again; buttons[1] then steps the repeat mode, first to
        // list.
        buttons.buttons[0].performClick();
        buttons.buttons[1].performClick();
        assertEquals("list", activity.getPlayOrder());
        // From the last entry, index 2, next wraps to 0 under list.
        activity.playIndex(2);
        click(activity, "下一个");
        assertEquals(0, activity.queueIndex);
        click(activity, "播放列表");
        buttons = (MusicQueueButtons) find(surface(activity), "随机播放").getParent();
        buttons.buttons[1].performClick();
        assertEquals("loop", activity.getPlayOrder());
        assertTrue(buttons.buttons[1].isSelected());
    }
}
