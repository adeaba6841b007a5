package com.github.tvbox.osc.ui.common.activity;

import android.widget.Toast;

import androidx.base.MediaServerFile;
import androidx.base.ConfirmDialog;
import androidx.base.MediaServerSource;

import com.boxplayer.R;
import com.github.tvbox.osc.media.download.DownloadManagerHelper;

/**
 * Holds the activity, server source and item together for a ConfirmDialog.Listener callback: the confirmed download of
 * the server's file.
 */
public final class ConfirmListener implements ConfirmDialog.Listener {
    public final MediaCenterActivity activity;
    public final MediaServerSource serverSource;
    public final MediaServerFile item;

    public ConfirmListener(MediaCenterActivity activity, MediaServerSource serverSource, MediaServerFile item) {
        this.activity = activity;
        this.serverSource = serverSource;
        this.item = item;
    }

    /** Queues the file's download, which the download worker reads through the stored source. */
    @Override
    public void run() {
        try {
            DownloadManagerHelper.enqueueNetwork(activity, serverSource.id, item.name, item.name, null);
            Toast.makeText(activity, R.string.downloads_queued, Toast.LENGTH_SHORT).show();
        } catch (IllegalArgumentException | IllegalStateException e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
