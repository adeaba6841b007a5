package com.boxplayer.player;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.base.PlaybackController;

import com.boxplayer.R;
import com.debugly.fsplayer.player.FSPlayer;
import com.github.tvbox.osc.player.FsMediaPlayer;
import com.github.tvbox.osc.player.service.PlaybackForegroundService;
import com.github.tvbox.osc.ui.common.LiquidGlass;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DirectPlayActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    ActivityController<DirectPlayActivity> play(String title) throws Exception {
        File file = folder.newFile("clip.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectPlayActivity.class)
                .putExtra("url", file.getPath()).putExtra("title", title).putExtra("audioMode", false);
        ActivityController<DirectPlayActivity> controller = Robolectric.buildActivity(DirectPlayActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return controller;
    }

    static FSPlayer fsPlayer(DirectPlayActivity activity) {
        return ((FsMediaPlayer) activity.videoView.getMediaPlayer()).mMediaPlayer;
    }

    @Test
    public void playsUrlWithTitleSeekAndPause() throws Exception {
        DirectPlayActivity activity = play("晚间新闻").get();
        assertEquals("晚间新闻", ((TextView) activity.findViewById(R.id.playerTitle)).getText().toString());
        FSPlayer player = fsPlayer(activity);
        assertEquals(new File(folder.getRoot(), "clip.mp4").getPath(), player.dataSource);
        assertEquals(3, activity.videoView.getCurrentPlayState());
        assertTrue(player.isPlaying());

        // Positions are milliseconds all the way down (the position then runs on while playing).
        activity.controls.seekTo(60000);
        assertTrue(player.getCurrentPosition() >= 60000 && player.getCurrentPosition() < 61000);

        Button button = activity.findViewById(R.id.playerPlayPause);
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
        activity.videoView.s();
        activity.videoView.start();
        activity.updateControls();
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, activity.loadingView.getVisibility());
    }

    @Test
    public void notificationFollowsPlaybackAndGoesWhenStopped() throws Exception {
        ActivityController<DirectPlayActivity> activity = play("晚间新闻");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlaybackForegroundService.class.getName(), started.getComponent().getClassName());
        ServiceController<PlaybackForegroundService> service = Robolectric.buildService(PlaybackForegroundService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("晚间新闻", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("上一个", notification.actions[0].title.toString());
        assertEquals("暂停", notification.actions[1].title.toString());
        assertEquals("下一个", notification.actions[2].title.toString());

        // The pause button comes back to the service, which pauses through the controller.
        Intent toggle = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        service.withIntent(toggle).startCommand(0, 2);
        assertEquals(4, activity.get().videoView.getCurrentPlayState());
        Intent refreshed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.withIntent(refreshed).startCommand(0, 3);
        assertEquals("播放", shadowOf(service.get()).getLastForegroundNotification().actions[1].title.toString());

        activity.pause().stop().destroy();
        assertEquals(PlaybackForegroundService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertNull(PlaybackController.INSTANCE);
        service.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
