/*
 * Keeps a media-style notification alive as a foreground service while playback runs, and sends
 * its buttons back to the shared PlaybackController. startPlayback packs the title, the play
 * state, the session token and the activity class name into an intent. onStartCommand treats an
 * intent carrying one of the three action strings as a transport command; any other intent
 * rebuilds the notification from those extras and calls startForeground. createPendingIntent
 * builds the tap and button intents. They point at this service when a controller exists and at
 * the named activity otherwise. Stopping or destroying the service releases the controller.
 */
package com.github.tvbox.osc.player.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.IBinder;

import androidx.base.PlaybackController;
import androidx.base.ThemeUtils;

import com.boxplayer.R;

public final class PlaybackForegroundService extends Service {

    private static final String CHANNEL_ID = "boxplayer_playback";
    private static final int NOTIFICATION_ID = 2101;
    private static final String ACTION_TOGGLE = "com.github.tvbox.osc.PLAYBACK_TOGGLE";
    private static final String ACTION_PREVIOUS = "com.github.tvbox.osc.PLAYBACK_PREVIOUS";
    private static final String ACTION_NEXT = "com.github.tvbox.osc.PLAYBACK_NEXT";

    /**
     * From API 26 this uses startForegroundService, which requires the service to call
     * startForeground soon after; onStartCommand does that on its non-action path. activityClass
     * must not be null, because getName is called on it.
     */
    public static void startPlayback(Context context, String title, boolean playing,
            MediaSession.Token token, Class<?> activityClass) {
        Intent intent = new Intent(context, PlaybackForegroundService.class)
                .putExtra("title", title)
                .putExtra("playing", playing)
                .putExtra("sessionToken", token)
                .putExtra("targetActivity", activityClass.getName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * FLAG_IMMUTABLE is added from API 23 on. With a controller, a null action yields an activity
     * intent built by the controller, and any other action yields a service intent that comes back
     * to onStartCommand. Without a controller, every intent targets the named activity with
     * CLEAR_TOP and SINGLE_TOP. The distinct request codes keep the four intents as separate
     * PendingIntents, so FLAG_UPDATE_CURRENT does not update one in place of another.
     */
    public final PendingIntent createPendingIntent(String activityClassName,
            String action, int request) {
        PlaybackController controller = PlaybackController.INSTANCE;
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        if (controller != null) {
            if (action == null) {
                return PendingIntent.getActivity(this, request, controller.createContentIntent(), flags);
            }
            return PendingIntent.getService(
                    this,
                    request,
                    new Intent(this, PlaybackForegroundService.class).setAction(action),
                    flags
            );
        }
        Intent intent = new Intent()
                .setClassName(this, activityClassName == null ? "" : activityClassName)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (action != null) intent.setAction(action);
        return PendingIntent.getActivity(this, request, intent, flags);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        PlaybackController controller = PlaybackController.INSTANCE;
        // Transport actions are handled only while a controller exists. A button intent that
        // arrives after the controller is gone falls through and rebuilds the notification from an
        // intent with no extras, so the title is empty and the state is not playing.
        if (controller != null && intent != null) {
            if (ACTION_TOGGLE.equals(intent.getAction())) {
                controller.togglePlayback();
                return START_NOT_STICKY;
            }
            if (ACTION_PREVIOUS.equals(intent.getAction())) {
                // Previous and next are relative skips of -1 and +1.
                controller.skip(-1);
                return START_NOT_STICKY;
            }
            if (ACTION_NEXT.equals(intent.getAction())) {
                controller.skip(1);
                return START_NOT_STICKY;
            }
        }
        // Missing extras default to a null title (shown as empty), not playing, and no session
        // token.
        String title = intent == null ? null : intent.getStringExtra("title");
        boolean playing = intent != null && intent.getBooleanExtra("playing", false);
        MediaSession.Token token = intent == null ? null :
                intent.getParcelableExtra("sessionToken");
        String targetActivity = intent == null ? null : intent.getStringExtra("targetActivity");
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel is created on every start, which the platform allows for an existing id.
        // IMPORTANCE_LOW keeps the notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.playback_notification_channel),
                    NotificationManager.IMPORTANCE_LOW
            );
            manager.createNotificationChannel(channel);
        }

        // Request codes 0 to 3 give the content tap, previous, toggle and next their own
        // PendingIntents.
        PendingIntent contentIntent = createPendingIntent(targetActivity, null, 0);
        PendingIntent previous = createPendingIntent(targetActivity, ACTION_PREVIOUS, 1);
        PendingIntent toggle = createPendingIntent(targetActivity, ACTION_TOGGLE, 2);
        PendingIntent next = createPendingIntent(targetActivity, ACTION_NEXT, 3);

        // The channel-id constructor exists only from API 26; older versions use the plain
        // builder.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        // The notification is ongoing only while playing, so a paused one can be dismissed.
        // setOnlyAlertOnce keeps repeated rebuilds from alerting again.
        builder.setSmallIcon(R.drawable.ic_notification_play)
                .setContentTitle(title != null ? title : "")
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .setOngoing(playing)
                .addAction(new Notification.Action.Builder(
                        R.drawable.ic_notification_previous,
                        getString(R.string.playback_notification_previous),
                        previous
                ).build())
                .addAction(new Notification.Action.Builder(
                        playing ? R.drawable.ic_notification_pause : R.drawable.ic_notification_play,
                        getString(playing ? R.string.playback_notification_pause 
                                : R.string.playback_notification_play),
                        toggle
                ).build())
                .addAction(new Notification.Action.Builder(
                        R.drawable.ic_notification_next,
                        getString(R.string.playback_notification_next),
                        next
                ).build());
        // Indexes 0, 1 and 2 refer to previous, toggle and next in the order addAction was called,
        // so reordering the actions changes the compact view.
        Notification.MediaStyle style = new Notification.MediaStyle().setShowActionsInCompactView(0, 1, 2);
        if (token != null) {
            style.setMediaSession(token);
        }
        builder.setStyle(style);
        // The id is fixed, so each call replaces the one existing notification instead of adding
        // another.
        startForeground(NOTIFICATION_ID, builder.build());
        return START_NOT_STICKY;
    }

    /**
     * stopService leads to onDestroy, which releases the controller.
     */
    public static void stopPlayback(Context context) {
        context.stopService(new Intent(context, PlaybackForegroundService.class));
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // Swiping the task away ends playback only in TV mode; elsewhere the service keeps
        // running.
        if (ThemeUtils.isTvMode(this)) {
            PlaybackController.release();
            stopForeground(true);
            stopSelf();
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        PlaybackController.release();
        super.onDestroy();
    }
}
