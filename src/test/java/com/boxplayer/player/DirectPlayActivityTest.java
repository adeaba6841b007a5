/*
 * Exercises DirectPlayActivity launched from an intent that carries url, title and audioMode
 * extras, running on FSPlayer underneath FsMediaPlayer. play() builds and sets up the activity,
 * then idles 600 ms so the player's posted prepare and start have run; fsPlayer() reaches that
 * player through the video view. The tests cover the title, seek and pause controls, the loading
 * indicator, the foreground notification and its actions, file details and the options menu
 * reaching the player, skipping within an audio album, and minimising to the screen beneath.
 * choose() reads and clicks the latest dialog's list, and notification() drives the notification
 * service as a device would.
 */
package com.boxplayer.player;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.base.HostClickListener;
import androidx.base.PlaybackController;
import androidx.base.ViewListeners;

import com.boxplayer.R;
import com.boxplayer.SavedMediaScreensTest;
import com.debugly.fsplayer.player.FSPlayer;
import com.github.tvbox.osc.player.FsMediaPlayer;
import com.github.tvbox.osc.player.MyVideoView;
import com.github.tvbox.osc.player.service.PlaybackForegroundService;
import com.github.tvbox.osc.ui.common.LiquidGlass;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;
import com.github.tvbox.osc.ui.common.activity.MediaCenterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DirectPlayActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    ActivityController<DirectPlayActivity> play(String title) throws Exception {
        // Plays a copy of clip.mp4 made in the temporary folder, in video mode; the first test
        // compares the player's data source with that copy's path.
        return play(new File(SavedMediaScreensTest.copy(folder, "clip.mp4", "clip.mp4")), title, false);
    }

    static ActivityController<DirectPlayActivity> play(File file, String title, boolean audioMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectPlayActivity.class)
                .putExtra("url", file.getPath()).putExtra("title", title).putExtra("audioMode", audioMode);
        // setup() carries the activity through create, start and resume before any assertion.
        ActivityController<DirectPlayActivity> controller = Robolectric.buildActivity(DirectPlayActivity.class, intent).setup();
        // Preparation is posted to the main looper, so without this idle the player would still be
        // unprepared when the tests read it.
        idle(600);
        return controller;
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due, such as a posted
        // prepare or a scheduled completion. The player takes its position from SystemClock, so a
        // playing position moves on by the same amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The entries of the choice list showing now, after picking the one that reads text (null: none). */
    static List<String> choose(String text) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> labels = new ArrayList<>();
        // Labels are read before any click, so the returned list shows the entries as they were
        // before the pick, check marks included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) labels.add(list.getAdapter().getItem(i).toString());
        // text must be one of the labels; null only reads the list.
        if (text != null) list.performItemClick(null, labels.indexOf(text), 0);
        return labels;
    }

    /** Runs the started notification service as a device would; returns its last notification. */
    static Notification notification(ServiceController<PlaybackForegroundService>[] service) {
        // Drains every start request the app has queued, in order, so all intents sent since the
        // last call reach the service.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // The array keeps one controller across calls, so the service is created once and
            // later intents go to the same instance.
            if (service[0] == null) service[0] = Robolectric.buildService(PlaybackForegroundService.class, started).create();
            service[0].withIntent(started).startCommand(0, 1);
        }
        // The app must have started the service at least once by now, or service[0] is still null
        // here.
        return shadowOf(service[0].get()).getLastForegroundNotification();
    }

    static FSPlayer fsPlayer(DirectPlayActivity activity) {
        // The video view holds an FsMediaPlayer wrapper; the test reaches through it to the
        // FSPlayer underneath to read the state it recorded.
        return ((FsMediaPlayer) activity.videoView.getMediaPlayer()).mMediaPlayer;
    }

    @Test
    public void playsUrlWithTitleSeekAndPause() throws Exception {
        DirectPlayActivity activity = play("晚间新闻").get();
        assertEquals("晚间新闻", ((TextView) activity.findViewById(R.id.playerTitle)).getText().toString());
        FSPlayer player = fsPlayer(activity);
        assertEquals(new File(folder.getRoot(), "clip.mp4").getPath(), player.dataSource);
        // 3 is the state the view reports while playing; 4, asserted after the pause click, is the
        // paused state.
        assertEquals(3, activity.videoView.getCurrentPlayState());
        assertTrue(player.isPlaying());

        // Positions are milliseconds all the way down (the position then runs on while playing).
        activity.controls.seekTo(1000);
        // seekTo takes milliseconds, and the position keeps running after the seek, hence a range
        // rather than exactly 1000.
        assertTrue(player.getCurrentPosition() >= 1000 && player.getCurrentPosition() < 2000);

        Button button = activity.findViewById(R.id.playerPlayPause);
        // The button is labelled with the action it will take: pause while playing, play once
        // paused.
        assertEquals("暂停", button.getText().toString());
        // The panel's buttons are the app's capsules.
        for (int id : new int[]{R.id.playerPlayPause, R.id.playerDownload}) assertEquals(LiquidGlass.GlassStyle.CAPSULE, activity.findViewById(id).getTag(R.id.liquid_glass_style));
        button.performClick();
        assertEquals(4, activity.videoView.getCurrentPlayState());
        assertFalse(player.isPlaying());
        assertEquals("播放", button.getText().toString());
        button.performClick();
        assertEquals(3, activity.videoView.getCurrentPlayState());
        assertTrue(player.isPlaying());

        // The loading indicator shows while the player prepares and goes once it plays.
        activity.videoView.release();
        activity.videoView.start();
        activity.updateControls();
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        // 600 ms of looper time runs the posted prepare, after which the indicator must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, activity.loadingView.getVisibility());
    }

    @Test
    public void notificationFollowsPlaybackAndGoesWhenStopped() throws Exception {
        ActivityController<DirectPlayActivity> activity = play("晚间新闻");
        // Starting playback queues a start of PlaybackForegroundService; Robolectric only records
        // that start, so the test builds the service from the intent itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlaybackForegroundService.class.getName(), started.getComponent().getClassName());
        ServiceController<PlaybackForegroundService> service = Robolectric.buildService(PlaybackForegroundService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The notification carries the activity's title and three actions, the middle one being
        // the pause button.
        assertEquals("晚间新闻", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("上一个", notification.actions[0].title.toString());
        assertEquals("暂停", notification.actions[1].title.toString());
        assertEquals("下一个", notification.actions[2].title.toString());

        // The pause button comes back to the service, which pauses through the controller.
        Intent toggle = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        service.withIntent(toggle).startCommand(0, 2);
        assertEquals(4, activity.get().videoView.getCurrentPlayState());
        // After the pause the app starts the service again with fresh state; that intent is
        // delivered by hand as well before the button label is checked.
        Intent refreshed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.withIntent(refreshed).startCommand(0, 3);
        assertEquals("播放", shadowOf(service.get()).getLastForegroundNotification().actions[1].title.toString());

        // Destroying the activity must stop the service and clear the shared PlaybackController.
        activity.pause().stop().destroy();
        assertEquals(PlaybackForegroundService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertNull(PlaybackController.INSTANCE);
        service.destroy();
        // Once the service is destroyed, no notification may remain.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void mediaFileShowsItsLengthChaptersAndTracksAndTheOptionsReachThePlayer() throws Exception {
        // The clip is read from its committed path because the length, chapters, tracks and size
        // below come from parsing that file.
        DirectPlayActivity activity = play(new File("src/test/media/clip.mp4"), "短片", false).get();
        FSPlayer player = fsPlayer(activity);
        // The file's 3 s, its chapters at 1 s and 2 s (one at 0 makes no mark), its picture size, all buffered.
        assertEquals("0:00 / 0:03", activity.timeView.getText().toString());
        assertEquals(3000, activity.seekBar.getMax());
        assertArrayEquals(new int[]{1000, 2000}, activity.chapterMarkers.chapterMarkers);
        // A longer length leaves the chapter times as they are but moves their marks: they are redrawn.
        shadowOf(activity.chapterMarkers).clearWasInvalidated();
        activity.chapterMarkers.setChapters(null, 4_000_000L, 4000);
        assertTrue(shadowOf(activity.chapterMarkers).wasInvalidated());
        // A local file is reported fully buffered once prepared, which becomes one cached range
        // over the whole 0–3000 ms.
        assertArrayEquals(new int[]{0, 3000}, activity.cacheMarkers.cachedRanges);
        // The picture size comes from the clip's video track header: 64 × 36.
        assertArrayEquals(new int[]{64, 36}, activity.videoView.getVideoSize());

        View options = activity.findViewById(R.id.playerOptions);
        options.performClick();
        // The list shows the two audio tracks, the subtitle, subtitles off, the delay and the
        // aspect entries, with ✓ marking the current choices; the second audio track is picked.
        assertEquals(List.of("音轨 1 · chi ✓", "音轨 2 · eng", "字幕 1 · eng ✓", "字幕 · 关闭", "字幕延迟 · +0.0 s", "画面比例 · 默认"),
                choose("音轨 2 · eng"));
        // Track indexes are stream positions in the file (video 0, audio 1 and 2, subtitle 3), and
        // type 2 is audio, so audio now reads stream 2.
        assertEquals(2, player.getSelectedTrack(2));
        options.performClick();
        choose("字幕 · 关闭");
        // Turning subtitles off deselects the subtitle stream, so type 3 reports -1, meaning none
        // is selected.
        assertEquals(-1, player.getSelectedTrack(3));
        options.performClick();
        // The delay entry opens a second list, from which +0.5 s is picked; the player receives
        // the delay in seconds, 0.5.
        choose("字幕延迟 · +0.0 s");
        choose("+0.5 s");
        options.performClick();
        choose("画面比例 · 默认");
        // The aspect list opens with its default entry checked; choosing 16:9 sets the player's
        // scaling mode to 2.
        assertEquals("默认 ✓", choose("16:9").get(0));
        assertEquals(0.5f, player.subtitleDelay, 0);
        assertEquals(2, player.scalingMode);

        // The end comes at 3 s; played again, the choices stay.
        idle(3000);
        assertEquals(MyVideoView.STATE_PLAYBACK_COMPLETED, activity.videoView.getCurrentPlayState());
        // Toggling after completion starts a new player, to which the audio, subtitle, delay and
        // scaling choices must all be applied again.
        activity.togglePlayback();
        idle(600);
        FSPlayer again = fsPlayer(activity);
        assertNotSame(player, again);
        assertTrue(again.isPlaying());
        assertEquals(2, again.getSelectedTrack(2));
        assertEquals(-1, again.getSelectedTrack(3));
        assertEquals(0.5f, again.subtitleDelay, 0);
        assertEquals(2, again.scalingMode);
    }

    @Test
    public void skipLeavesTheNotificationShowingPause() throws Exception {
        File album = folder.newFolder("album");
        // Two copies of the tone make a two-track album in one folder; the first is opened in
        // audio mode.
        for (String name : new String[]{"1.mp3", "2.mp3"}) Files.copy(new File("src/test/media/tone.mp3").toPath(), new File(album, name).toPath());
        play(new File(album, "1.mp3"), "晴天", true);
        // The one-element array lets notification() create the service controller on its first
        // call and reuse it on the next.
        @SuppressWarnings("unchecked") ServiceController<PlaybackForegroundService>[] service = new ServiceController[1];
        Notification notification = notification(service);
        // The third action is next; its saved intent is sent to the service as a tap would send
        // it.
        service[0].withIntent(shadowOf(notification.actions[2].actionIntent).getSavedIntent()).startCommand(0, 2);
        idle(600);
        notification = notification(service);
        // After the skip the notification names the second file, 2.mp3, as 2. It still offers
        // pause because playback goes on, and it stays ongoing.
        assertEquals("2", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("暂停", notification.actions[1].title.toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void minimiseShowsTheScreenBeneathAndTheMiniBarBringsThePlayerBack() throws Exception {
        // The media center is set up first so that it is the screen beneath the player.
        MediaCenterActivity center = Robolectric.buildActivity(MediaCenterActivity.class).setup().get();
        DirectPlayActivity player = play("晚间新闻").get();
        // Clearing the recorded starts ensures the next one read is the start the minimise causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The controls' host click listener is driven without a view and must bring the media
        // center forward.
        new HostClickListener(player.controls, 1).onClick(null);
        Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaCenterActivity.class.getName(), front.getComponent().getClassName());
        // REORDER_TO_FRONT brings the existing media center forward instead of starting another;
        // the player is not finishing and keeps playing behind it.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertFalse(player.isFinishing());
        assertTrue(player.videoView.isPlaying());

        // The now-playing click on the media center's main panel must bring the same player
        // forward, again by reordering.
        ViewListeners.OPEN_NOW_PLAYING.onClick(center.mainPanel);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DirectPlayActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }
}
