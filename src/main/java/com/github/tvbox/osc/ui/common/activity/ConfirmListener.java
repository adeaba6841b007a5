package com.github.tvbox.osc.ui.common.activity;

import android.widget.Toast;

import androidx.base.bp0;
import androidx.base.u81;
import androidx.base.zp0;

import com.boxplayer.R;
import com.github.tvbox.osc.media.download.DownloadManagerHelper;

/**
 * Holds the activity, server source and item together for a u81.l callback: the confirmed download of
 * the server's file.
 */
public final class ConfirmListener implements u81.l {
    public final MediaCenterActivity activity;
    public final zp0 serverSource;
    public final bp0 item;

    public ConfirmListener(MediaCenterActivity activity, zp0 serverSource, bp0 item) {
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
