package androidx.base;

import android.widget.Toast;

import com.github.tvbox.osc.media.download.DownloadManagerHelper;
import com.github.tvbox.osc.media.download.DownloadStore;
import com.github.tvbox.osc.ui.common.StyledDialog;
import com.github.tvbox.osc.ui.common.activity.DownloadManagerActivity;

/**
 * Menu action of a dialog that acts on a download task; kind picks the action.
 */
public final class DialogAction implements Runnable {
    public final Object owner;
    public final StyledDialog dialog;
    public final boolean resume;
    public final DownloadManagerHelper.DownloadInfo task;
    public final int kind;

    public DialogAction(DownloadManagerActivity host, StyledDialog dialog, boolean resume, DownloadManagerHelper.DownloadInfo task, int kind) {
        this.owner = host;
        this.dialog = dialog;
        this.resume = resume;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                // Pause or resume touches the store and may start the service, so it runs off the main thread.
                DownloadManagerActivity host = (DownloadManagerActivity) owner;
                dialog.dismiss();
                host.ioExecutor.execute(() -> {
                    try {
                        if (resume) DownloadManagerHelper.retry(host, task.id);
                        else DownloadStore.pause(host, task.id);
                    } catch (RuntimeException error) {
                        host.mainHandler.post(() -> Toast.makeText(host, error.getMessage(), Toast.LENGTH_SHORT).show());
                    }
                    new ActivityAction(host, 0).run();
                });
                break;
            }
        }
    }
}
