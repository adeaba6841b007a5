/*
 * Cleans up the app-update state once the app itself has been replaced. It removes the recorded
 * download from DownloadManager, deletes the downloaded file from the update directory, clears all
 * "boxplayer_app_update" preferences and cancels notification 183 posted by
 * AppUpdateDownloadReceiver.
 */
package com.github.tvbox.osc.media.update;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.base.UpdateUtils;

import java.io.File;

public final class AppUpdateReplacementReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(
            "boxplayer_app_update", Context.MODE_PRIVATE);
        long downloadIdValue = preferences.getLong("download_id", -1L);
        DownloadManager manager = (DownloadManager)
            context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The default -1 means no download was recorded, so nothing is removed.
        if (downloadIdValue >= 0L && manager != null) {
            manager.remove(downloadIdValue);
        }

        String fileName = preferences.getString("file", "");
        File updateDirectory = UpdateUtils.getUpdateDirectory(context);
        // The stored name is joined to the update directory only when it matches
        // UpdateUtils.FILE_NAME_PATTERN, so only a name of the expected form is deleted there.
        if (updateDirectory != null && UpdateUtils.FILE_NAME_PATTERN.matcher(fileName).matches()) {
            File apk = new File(updateDirectory, fileName);
            if (apk.isFile()) {
                apk.delete();
            }
        }
        // Clearing after the values are used also drops download_id, so a later completion
        // broadcast no longer matches in AppUpdateDownloadReceiver.
        preferences.edit().clear().apply();

        NotificationManager notifications = (NotificationManager)
            context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifications != null) {
            notifications.cancel(183);
        }
    }
}
