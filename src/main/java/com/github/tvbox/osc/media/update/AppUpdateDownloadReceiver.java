/*
 * Posts a notification when the app-update download recorded in the "boxplayer_app_update"
 * preferences reaches a final state. onReceive accepts only the download-complete broadcast whose
 * id equals the stored "download_id", then queries DownloadManager for that download's status and
 * goes on only for success or failure. It creates the notification channel on Android O and later
 * and builds a tap action that reopens the app's launch activity. The notification is posted under
 * id 183, which AppUpdateReplacementReceiver cancels.
 */
package com.github.tvbox.osc.media.update;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;

import com.boxplayer.R;

public final class AppUpdateDownloadReceiver extends BroadcastReceiver {
    /**
     * Initial status value; 0 matches neither STATUS_SUCCESSFUL nor STATUS_FAILED, so the method
     * returns unless a row sets a real status.
     */
    public static final int NONE = 0;
    private static final String CHANNEL_ID = "boxplayer_app_updates";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(
            "boxplayer_app_update", Context.MODE_PRIVATE);
        long downloadIdValue = preferences.getLong("download_id", -1L);
        long completedIdValue = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        // A missing preference yields -1 and is rejected here, as is any completed download whose
        // id differs from the recorded one.
        if (downloadIdValue < 0L || downloadIdValue != completedIdValue) {
            return;
        }
        // From Android 13 posting needs the runtime notification permission; without it the
        // receiver returns and nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        DownloadManager manager = (DownloadManager)
            context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return;
        }
        int status = NONE;
        // try-with-resources closes the cursor on every path, including the early return for an
        // empty or null result; the status comes from the first row of a query filtered to the
        // single stored id.
        try (Cursor cursor = manager.query(
                new DownloadManager.Query().setFilterById(downloadIdValue))) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            status = cursor.getInt(cursor.getColumnIndexOrThrow(
                DownloadManager.COLUMN_STATUS));
        }
        // Pending, running and paused downloads stop here, so only the two final states produce a
        // notification.
        if (status != DownloadManager.STATUS_SUCCESSFUL
            && status != DownloadManager.STATUS_FAILED) {
            return;
        }

        NotificationManager notifications = (NotificationManager)
            context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifications == null) {
            return;
        }
        // Channels exist only from Android O; creating one again with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifications.createNotificationChannel(
                new NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.app_update_title),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launcher = context.getPackageManager()
            .getLaunchIntentForPackage(context.getPackageName());
        if (launcher == null) {
            return;
        }
        // These flags bring an existing activity of the task forward instead of stacking a new
        // copy on top.
        launcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across notifications;
        // FLAG_IMMUTABLE is only added from Android M.
        PendingIntent pending = PendingIntent.getActivity(
            context,
            0,
            launcher,
            PendingIntent.FLAG_UPDATE_CURRENT | (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? PendingIntent.FLAG_IMMUTABLE
                    : 0));
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? new Notification.Builder(context, CHANNEL_ID)
            : new Notification.Builder(context);
        // Success selects the "complete" title and "tap to install" text, failure selects "failed"
        // and "tap to retry"; both taps run the same launcher intent.
        builder.setSmallIcon(R.drawable.ic_material_download)
            .setContentTitle(context.getString(status == DownloadManager.STATUS_SUCCESSFUL
                ? R.string.app_update_download_complete
                : R.string.app_update_download_failed))
            .setContentText(context.getString(status == DownloadManager.STATUS_SUCCESSFUL
                ? R.string.app_update_tap_to_install
                : R.string.app_update_tap_to_retry))
            .setContentIntent(pending)
            .setAutoCancel(true);
        // A fixed id means each new notification replaces the previous one.
        notifications.notify(183, builder.build());
    }
}
