/*
 * Carries out a choice from a download task's dialog, dismissing the dialog first in both kinds.
 */
package androidx.base;

import android.widget.Toast;

import com.github.tvbox.osc.media.download.DownloadManagerHelper;
import com.github.tvbox.osc.ui.common.StyledDialog;
import com.github.tvbox.osc.ui.common.activity.DownloadManagerActivity;

/**
 * Menu action of a download task's dialog: 0 opens the task, 1 deletes or stops it.
 */
public final class InfoDialogAction implements Runnable {
    public final Object owner;
    public final StyledDialog dialog;
    public final DownloadManagerHelper.DownloadInfo task;
    public final int kind;

    public InfoDialogAction(DownloadManagerActivity host, StyledDialog dialog, DownloadManagerHelper.DownloadInfo task, int kind) {
        this.owner = host;
        this.dialog = dialog;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        DownloadManagerActivity host = (DownloadManagerActivity) owner;
        switch (kind) {
            case 0:
                dialog.dismiss();
                host.playTask(task);
                break;
            case 1:
                dialog.dismiss();
                // The delete runs on the host's ioExecutor, off the click's thread. After it,
                // ActivityAction kind 0 runs on that same executor thread whether the delete
                // succeeded or threw a RuntimeException.
                host.ioExecutor.execute(() -> {
                    try {
                        DownloadManagerHelper.delete(host, task.id);
                    } catch (RuntimeException error) {
                        // The failure toast is posted through mainHandler because the catch runs
                        // on the executor thread.
                        host.mainHandler.post(() -> Toast.makeText(host, error.getMessage(), Toast.LENGTH_SHORT).show());
                    }
                    // This line runs after both the success and the failure path, and it runs on
                    // the executor thread, not the main thread.
                    new ActivityAction(host, 0).run();
                });
                break;
        }
    }
}
