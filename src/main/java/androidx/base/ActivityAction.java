/*
 * Runs the download manager screen's jobs as one Runnable, with kind picking the job. Kind 0 loads
 * all tasks on a worker thread and then runs the screen's refreshRunnable on the main thread. Kind
 * 3 redraws the list and storage line and schedules the screen's pollRunnable one second later.
 * Kind 4 starts another load, but only while the screen is resumed. Kind 1 closes the screen, and
 * kind 2 opens the settings dialog.
 */
package androidx.base;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.tvbox.osc.media.download.DownloadManagerHelper;
import com.github.tvbox.osc.ui.common.StyledDialog;
import com.github.tvbox.osc.ui.common.activity.DownloadManagerActivity;

import java.io.File;
import java.util.List;

/**
 * Runnable for an activity's screen jobs; kind picks the job.
 */
public final class ActivityAction implements Runnable {
    public final Object owner;
    public final int kind;

    public ActivityAction(DownloadManagerActivity activity, int kind) {
        this.owner = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // Runs on the screen's IO thread; the list is swapped on the main thread.
                DownloadManagerActivity activity = (DownloadManagerActivity) owner;
                try {
                    // If queryAll throws IllegalStateException, its message is toasted and tasks
                    // keeps its previous list.
                    List<DownloadManagerHelper.DownloadInfo> tasks = DownloadManagerHelper.queryAll(activity);
                    activity.mainHandler.post(() -> {
                        // The field is assigned on the main thread, the same thread where case 3
                        // reads tasks.
                        activity.tasks = tasks;
                        activity.refreshRunnable.run();
                    });
                } catch (IllegalStateException error) {
                    activity.mainHandler.post(() -> Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show());
                }
                break;
            }
            case 1:
                ((DownloadManagerActivity) owner).finish();
                break;
            case 2:
                showDownloadSettings((DownloadManagerActivity) owner);
                break;
            case 3: {
                DownloadManagerActivity activity = (DownloadManagerActivity) owner;
                activity.adapter.notifyDataSetChanged();
                // The empty view shows only when the loaded list has no tasks.
                activity.emptyView.setVisibility(activity.tasks.isEmpty() ? View.VISIBLE : View.GONE);
                File dir = DownloadManagerHelper.getDownloadDir(activity);
                // Shows the usable and total space of the download folder's volume, each formatted
                // by the screen's formatSize.
                activity.storageText.setText("可用 " + activity.formatSize(dir.getUsableSpace()) + " / 共 " + activity.formatSize(dir.getTotalSpace()));
                // Removing first keeps a single poll chain when a load and onResume both refresh.
                activity.mainHandler.removeCallbacks(activity.pollRunnable);
                // Only a resumed screen schedules the next poll, so a paused screen's chain stops
                // after this redraw.
                if (activity.resumed) activity.mainHandler.postDelayed(activity.pollRunnable, 1000);
                break;
            }
            case 4: {
                DownloadManagerActivity activity = (DownloadManagerActivity) owner;
                // When the screen is not resumed, nothing is queued and the poll chain ends here.
                if (activity.resumed) activity.ioExecutor.execute(new ActivityAction(activity, 0));
                break;
            }
        }
    }

    /** The screen's one setting: whether new tasks wait for Wi-Fi (DownloadStore copies it into each task). */
    static void showDownloadSettings(DownloadManagerActivity activity) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = activity.getSharedPreferences("media-downloads", 0);
        StyledDialog dialog = new StyledDialog(activity);
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(activity.dp(16), activity.dp(20), activity.dp(16), activity.dp(16));
        panel.setBackground(DialogBackground.create(activity));
        TextView title = activity.createTextView("下载设置", 18, Color.WHITE);
        title.setGravity(Gravity.CENTER);
        panel.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dp(40)));
        // The label and the value written are fixed when the dialog opens: a tap stores the
        // opposite value and closes, and reopening shows the new state.
        boolean wifiOnly = prefs.getBoolean("wifiOnly", false);
        activity.addMenuButton(panel, wifiOnly ? "仅 Wi-Fi 下载：开" : "仅 Wi-Fi 下载：关", false, () -> {
            prefs.edit().putBoolean("wifiOnly", !wifiOnly).apply();
            dialog.dismiss();
        });
        // DialogCloseAction kind 0 only dismisses the dialog.
        activity.addMenuButton(panel, "取消", false, new DialogCloseAction(dialog, 0));
        dialog.setContentView(panel);
        dialog.show();
    }
}
