/*
 * Builds a download manager screen in code: a header with back and settings buttons, a task list
 * stacked over an empty-state view, and a storage usage bar with a caption. DownloadAdapter reads
 * the shared tasks list for its count, stable ids and row binding, and each DownloadViewHolder
 * keeps the bound task for the listeners it creates. showTaskMenu builds a per-task dialog whose
 * buttons depend on the sign of the task id and on its status. onResume sets resumed, clears any
 * queued poll, submits work to a single-thread executor and runs the refresh action once; onPause
 * clears both the flag and the poll, and onDestroy shuts the executor down.
 */
package com.github.tvbox.osc.ui.common.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.base.ActivityAction;
import androidx.base.DialogAction;
import androidx.base.DialogCloseAction;
import androidx.base.HolderClickListener;
import androidx.base.InfoDialogAction;
import androidx.base.LongPressListener;
import androidx.base.DialogBackground;
import androidx.base.RunnableClickListener;
import androidx.base.ThemeUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.boxplayer.R;
import com.github.tvbox.osc.media.download.DownloadManagerHelper;
import com.github.tvbox.osc.ui.common.GlassDrawables;
import com.github.tvbox.osc.ui.common.LiquidGlass;
import com.github.tvbox.osc.ui.common.LiquidGlassHelper;
import com.github.tvbox.osc.ui.common.StyledDialog;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadManagerActivity extends Activity {
    /**
     * pollRunnable is removed from this main-looper handler in onResume and onPause, so no queued
     * poll survives a pause.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs the submitted tasks one at a time, in the order they were submitted.
     */
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public final DownloadAdapter adapter = new DownloadAdapter();
    public final ActivityAction refreshRunnable = new ActivityAction(this, 3);
    /**
     * Both actions are created once and kept, because Handler.removeCallbacks matches the exact
     * Runnable instance that was posted.
     */
    public final ActivityAction pollRunnable = new ActivityAction(this, 4);
    /**
     * Set true in onResume and false in onPause.
     */
    public boolean resumed;
    public RecyclerView taskList;
    public LinearLayout emptyView;
    public TextView storageText;
    /**
     * Starts as the shared immutable empty list, so the adapter reports 0 rows before any load.
     * The list must be replaced, not added to.
     */
    public List<DownloadManagerHelper.DownloadInfo> tasks = Collections.emptyList();

    public final class DownloadAdapter extends RecyclerView.Adapter {
        @Override
        public final int getItemCount() {
            return tasks.size();
        }

        @Override
        public final long getItemId(int position) {
            // Stable ids are enabled in onCreate. Negative and non-negative ids mark two kinds of
            // task, so ids must be unique across both kinds.
            return tasks.get(position).id;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(DownloadManagerActivity.this);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dp(12), 0, dp(12), 0);
            // The row is a direct child of the RecyclerView, so it needs
            // RecyclerView.LayoutParams.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new DownloadViewHolder(row);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DownloadViewHolder item = (DownloadViewHolder) holder;
            DownloadManagerHelper.DownloadInfo info = tasks.get(position);
            // Stores the bound task on the holder, so the holder's listeners act on the current
            // task after the row is recycled.
            item.task = info;
            item.titleView.setText(info.displayName());
            item.icon.setImageResource(isAudioFile(info.title) ? R.drawable.ic_mobile_player_queue_music : R.drawable.ic_cloud_video);
            // Builds "status · downloaded / total", and for failed tasks adds " · 错误 reason".
            // Paused tasks with a negative id say 已暂停 instead of the generic paused text, and a
            // total of 0 or less shows 未知大小.
            item.subtitleView.setText((info.id < 0 && info.status == DownloadManager.STATUS_PAUSED ? "已暂停" : statusText(info.status)) + " · " + formatSize(info.downloaded) + " / " + (info.total > 0 ? formatSize(info.total) : "未知大小") + (info.status == DownloadManager.STATUS_FAILED ? " · 错误 " + info.reason : ""));
            // Progress is in per-mille, to match setMax(1000): 250 of 1000 bytes gives 250.
            // Overshoot is clamped to 1000, and an unknown total gives 0 rather than dividing by
            // zero.
            item.progressBar.setProgress(info.total > 0 ? (int) Math.min(1000.0, info.downloaded * 1000.0 / info.total) : 0);
            boolean active = info.status == DownloadManager.STATUS_RUNNING || info.status == DownloadManager.STATUS_PENDING;
            // The spinner and status icon swap. Only one shows at a time.
            item.spinner.setVisibility(active ? View.VISIBLE : View.GONE);
            item.statusIcon.setVisibility(active ? View.GONE : View.VISIBLE);
            // Successful tasks show a check and negative-id paused tasks show a pause icon. Every
            // other inactive status, failed included, shows the download icon.
            item.statusIcon.setImageResource(info.status == DownloadManager.STATUS_SUCCESSFUL ? R.drawable.ic_detail_action_check : info.id < 0 && info.status == DownloadManager.STATUS_PAUSED ? R.drawable.ic_player_pause : R.drawable.ic_material_download);
            // This must run after the subtitle is set, because it reads the subtitle's text for
            // the accessibility description.
            item.itemView.setContentDescription(info.displayName() + "，" + item.subtitleView.getText());
        }
    }

    /**
     * Builds each row: an icon, a title and subtitle column, a progress column with the spinner
     * stacked over the status icon, and a 1dp divider.
     */
    public final class DownloadViewHolder extends RecyclerView.ViewHolder {
        /**
         * Null until the holder is first bound.
         */
        public DownloadManagerHelper.DownloadInfo task;
        public final ImageView icon;
        public final TextView titleView;
        public final TextView subtitleView;
        public final ProgressBar progressBar;
        public final ImageView statusIcon;
        public final ProgressBar spinner;

        public DownloadViewHolder(LinearLayout row) {
            super(row);
            row.setTag(R.id.liquid_glass_style, false);
            LinearLayout content = new LinearLayout(DownloadManagerActivity.this);
            content.setGravity(Gravity.CENTER_VERTICAL);
            content.setPadding(dp(4), dp(14), dp(4), dp(14));
            icon = new ImageView(DownloadManagerActivity.this);
            icon.setImageResource(R.drawable.ic_cloud_video);
            icon.setColorFilter(0xFFFF9500);
            content.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
            LinearLayout text = new LinearLayout(DownloadManagerActivity.this);
            text.setOrientation(LinearLayout.VERTICAL);
            titleView = createTextView("", 14, Color.WHITE);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            text.addView(titleView);
            subtitleView = createTextView("", 12, Color.LTGRAY);
            subtitleView.setVisibility(View.VISIBLE);
            text.addView(subtitleView);
            // Zero width with weight 1 lets the text column fill the space between the icon and
            // the progress column.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            textParams.leftMargin = dp(12);
            textParams.rightMargin = dp(12);
            content.addView(text, textParams);

            // The content and the progress column get separate click listeners, codes 0 and 1.
            // They share one long-press listener with the row, so a long press anywhere reaches
            // the same handler.
            HolderClickListener clickListener = new HolderClickListener(this, 0);
            content.setOnClickListener(clickListener);
            LongPressListener menuListener = new LongPressListener(this, 1);
            content.setOnLongClickListener(menuListener);
            row.setOnLongClickListener(menuListener);

            LinearLayout progress = new LinearLayout(DownloadManagerActivity.this);
            progress.setOrientation(LinearLayout.VERTICAL);
            progress.setGravity(Gravity.CENTER);
            // Focusable, so the progress column can take focus on its own, apart from the content
            // area.
            progress.setFocusable(true);
            progress.setContentDescription("下载管理");
            progress.setTag(R.id.liquid_glass_style, false);
            // Both views sit centred in one frame. onBindViewHolder keeps only one of them
            // visible.
            FrameLayout progressStack = new FrameLayout(DownloadManagerActivity.this);
            spinner = new ProgressBar(DownloadManagerActivity.this);
            spinner.setIndeterminateTintList(ColorStateList.valueOf(0xFFFF9500));
            progressStack.addView(spinner, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.CENTER));
            statusIcon = new ImageView(DownloadManagerActivity.this);
            statusIcon.setColorFilter(0xFFFF9500);
            progressStack.addView(statusIcon, new FrameLayout.LayoutParams(dp(22), dp(22), Gravity.CENTER));
            progress.addView(progressStack, new LinearLayout.LayoutParams(dp(44), dp(28)));
            progressBar = new ProgressBar(DownloadManagerActivity.this, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(1000);
            progressBar.setProgressTintList(ColorStateList.valueOf(0xFFFF9500));
            progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(0xFF555555));
            progress.addView(progressBar, new LinearLayout.LayoutParams(dp(24), dp(5)));
            progress.setOnClickListener(new HolderClickListener(this, 1));
            progress.setOnLongClickListener(menuListener);
            content.addView(progress, new LinearLayout.LayoutParams(dp(44), dp(48)));
            row.addView(content);

            View divider = new View(DownloadManagerActivity.this);
            divider.setBackgroundColor(0xFF292929);
            row.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
        }
    }

    /**
     * Static, with the activity passed in as host. A null task returns before any dialog is built.
     */
    public static void showTaskMenu(DownloadManagerActivity host, DownloadManagerHelper.DownloadInfo task) {
        if (task == null) return;
        StyledDialog dialog = new StyledDialog(host);
        LinearLayout panel = new LinearLayout(host);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(host.dp(16), host.dp(20), host.dp(16), host.dp(16));
        panel.setBackground(DialogBackground.create(host));
        TextView title = host.createTextView("下载管理", 18, Color.WHITE);
        title.setGravity(Gravity.CENTER);
        panel.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, host.dp(40)));
        // Example: id -3 with status FAILED gets 继续下载, and id -3 with status RUNNING gets 暂停下载.
        // The resume flag is passed on to DialogAction.
        if (task.id < 0 && task.status != DownloadManager.STATUS_SUCCESSFUL) {
            // Paused or failed tasks can be resumed, others paused
            boolean resume = task.status == DownloadManager.STATUS_PAUSED || task.status == DownloadManager.STATUS_FAILED;
            host.addMenuButton(panel, resume ? "继续下载" : "暂停下载", false, new DialogAction(host, dialog, resume, task, 2));
        } else if (task.id >= 0 && task.status != DownloadManager.STATUS_SUCCESSFUL && task.status != DownloadManager.STATUS_FAILED) {
            TextView hint = host.createTextView("旧版系统任务不支持暂停，新任务支持暂停", 12, Color.LTGRAY);
            hint.setGravity(Gravity.CENTER);
            panel.addView(hint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, host.dp(32)));
        }
        if (task.status == DownloadManager.STATUS_SUCCESSFUL) {
            host.addMenuButton(panel, "打开", false, new InfoDialogAction(host, dialog, task, 0));
        }
        // Successful tasks get 删除 and all others get 停止下载. Both use the same InfoDialogAction
        // code, 1, and are styled as danger.
        host.addMenuButton(panel, task.status == DownloadManager.STATUS_SUCCESSFUL ? "删除" : "停止下载", true, new InfoDialogAction(host, dialog, task, 1));
        host.addMenuButton(panel, "取消", false, new DialogCloseAction(dialog, 0));
        dialog.setContentView(panel);
        LiquidGlassHelper.applyStyle(panel, LiquidGlass.GlassStyle.PANEL);
        dialog.show();
        // The window can be null, so it is checked first. The transparent background lets the
        // panel's own DialogBackground show.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            Rect visibleFrame = new Rect();
            host.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            // The width is the smaller of 320dp and the visible width minus 48dp. At density 2
            // with 600px visible, min(640, 504) gives 504px.
            dialog.getWindow().setLayout(Math.min(host.dp(320), visibleFrame.width() - host.dp(48)), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
    }

    /**
     * Adds a full-width option 48dp tall with an 8dp top margin. Danger options use red text.
     */
    public final void addMenuButton(LinearLayout panel, String label, boolean danger, Runnable action) {
        TextView option = createTextView(label, 17, danger ? 0xFFFF453A : Color.WHITE);
        option.setGravity(Gravity.CENTER);
        option.setFocusable(true);
        option.setTag(R.id.liquid_glass_style, false);
        // The dark (accent) capsule on every theme: the light one is white, like the option's text.
        option.setBackground(GlassDrawables.createButtonDrawable(this, true));
        option.setOnClickListener(new RunnableClickListener(action, 16));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        params.topMargin = dp(8);
        panel.addView(option, params);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setFitsSystemWindows(true);
        // Centres the content in an 800dp column on wide screens. At 1920px wide and density 2,
        // (1920-1600)/2 = 160px, and narrower screens fall back to 16dp.
        int side = Math.max(dp(16), (getResources().getDisplayMetrics().widthPixels - dp(800)) / 2);
        root.setPadding(side, dp(16), side, dp(20));
        root.setBackgroundColor(Color.BLACK);
        setContentView(root);

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        // Header buttons are 48dp in TV mode and 40dp otherwise.
        int size = ThemeUtils.isTvMode(this) ? dp(48) : dp(40);
        header.addView(createIconButton(R.drawable.ic_material_back, "返回", new ActivityAction(this, 1)), new LinearLayout.LayoutParams(size, size));
        TextView headerTitle = createTextView("下载管理", 18, Color.WHITE);
        headerTitle.setGravity(Gravity.CENTER);
        header.addView(headerTitle, new LinearLayout.LayoutParams(0, dp(56), 1.0f));
        header.addView(createIconButton(R.drawable.ic_mobile_nav_settings, "设置", new ActivityAction(this, 2)), new LinearLayout.LayoutParams(size, size));
        root.addView(header);

        FrameLayout contentFrame = new FrameLayout(this);
        // Height 0 with weight 1 gives the list area all the height left between the header and
        // the storage bar.
        root.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        taskList = new RecyclerView(this);
        taskList.setLayoutManager(new LinearLayoutManager(this));
        // Must come before setAdapter: RecyclerView rejects setHasStableIds once the adapter has
        // observers.
        adapter.setHasStableIds(true);
        taskList.setAdapter(adapter);
        contentFrame.addView(taskList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after taskList in the same frame, so the empty view draws on top of the list.
        emptyView = new LinearLayout(this);
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);
        ImageView emptyIcon = new ImageView(this);
        emptyIcon.setImageResource(R.drawable.ic_download_empty);
        emptyIcon.setColorFilter(Color.GRAY);
        emptyView.addView(emptyIcon, new LinearLayout.LayoutParams(dp(48), dp(48)));
        TextView emptyTitle = createTextView("无下载任务", 18, Color.WHITE);
        emptyTitle.setGravity(Gravity.CENTER);
        emptyView.addView(emptyTitle);
        TextView emptyHint = createTextView("下载完成后可在任务中打开播放", 13, Color.GRAY);
        emptyHint.setGravity(Gravity.CENTER);
        emptyHint.setPadding(0, dp(16), 0, 0);
        emptyView.addView(emptyHint);
        contentFrame.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ProgressBar storage = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        File downloadDir = DownloadManagerHelper.getDownloadDir(this);
        storage.setMax(100);
        // Shows the used share of the download volume: 16 of 64 GB usable gives (1 - 0.25) * 100 =
        // 75. A total of 0 gives 0. It is computed only once, here.
        storage.setProgress(downloadDir.getTotalSpace() > 0 ? (int) ((1.0 - (double) downloadDir.getUsableSpace() / downloadDir.getTotalSpace()) * 100.0) : 0);
        root.addView(storage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(4)));
        storageText = createTextView("", 13, Color.GRAY);
        root.addView(storageText);
        LiquidGlassHelper.bindScene(root);
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        // Drops any poll queued earlier before the refresh starts, so polls don't pile up across
        // resumes.
        mainHandler.removeCallbacks(pollRunnable);
        // Runs on the background executor with a new action each time. refreshRunnable, by
        // contrast, runs synchronously on the main thread.
        ioExecutor.execute(new ActivityAction(this, 0));
        refreshRunnable.run();
    }

    @Override
    public final void onPause() {
        resumed = false;
        mainHandler.removeCallbacks(pollRunnable);
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // shutdown lets queued work finish but refuses new submissions.
        ioExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Null gives false. Lowercasing with Locale.ROOT makes "SONG.MP3" match in any locale. The
     * regex must match the whole string, so "a.mp3" is true and "a.mp3.part" is false.
     */
    public final boolean isAudioFile(String title) {
        if (title == null) return false;
        return title.toLowerCase(Locale.ROOT).matches(".*\\.(mp3|m4a|aac|flac|wav|wma|ogg|opus|ape|aiff|alac|dsf|dff)$");
    }

    /**
     * Statuses not listed here, pending included, fall through to 等待下载.
     */
    private String statusText(int status) {
        if (status == DownloadManager.STATUS_SUCCESSFUL) return "已完成";
        if (status == DownloadManager.STATUS_RUNNING) return "下载中";
        if (status == DownloadManager.STATUS_PAUSED) return "等待网络或自动重试";
        if (status == DownloadManager.STATUS_FAILED) return "失败，请从来源重新下载";
        return "等待下载";
    }

    public final TextView createTextView(String text, int size, int color) {
        TextView view = new TextView(this);
        view.setText(text);
        // setTextSize(float) treats the size as sp.
        view.setTextSize(size);
        view.setTextColor(color);
        return view;
    }

    public final ImageView createIconButton(int icon, String description, Runnable action) {
        ImageView button = new ImageView(this);
        button.setImageResource(icon);
        button.setColorFilter(Color.WHITE);
        button.setContentDescription(description);
        button.setFocusable(true);
        button.setBackground(GlassDrawables.createButtonDrawable(this, true));
        // TV mode gets a fixed 12dp padding. Other modes are styled by
        // GlassDrawables.styleIconView.
        if (ThemeUtils.isTvMode(this)) {
            button.setPadding(dp(12), dp(12), dp(12), dp(12));
        } else {
            GlassDrawables.styleIconView(button);
        }
        button.setOnClickListener(new RunnableClickListener(action, 15));
        return button;
    }

    public final void playTask(DownloadManagerHelper.DownloadInfo task) {
        // A null task or a null localUri shows a toast instead of starting playback.
        Uri uri = task != null && task.localUri != null ? Uri.parse(task.localUri) : null;
        if (uri == null) {
            Toast.makeText(this, "下载文件不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, DirectPlayActivity.class);
        intent.putExtra("url", uri.toString());
        intent.putExtra("title", task.title);
        // Audio mode is set if either the title or the file path ends in an audio extension, so a
        // title without an extension can still match on the path.
        intent.putExtra("audioMode", isAudioFile(task.title) || isAudioFile(uri.getPath()));
        startActivity(intent);
    }

    public final String formatSize(long bytes) {
        // Negative byte counts are shown as 0.
        return Formatter.formatFileSize(this, Math.max(0, bytes));
    }

    public final int dp(int value) {
        // Converts dp to pixels, rounded: 12dp at density 2.75 gives 33px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
