/*
 * Routes clicks on a download row to the DownloadManagerActivity that shows it. holder.task is
 * read at click time, so a recycled holder acts on the task it shows now.
 */
package androidx.base;

import android.app.DownloadManager;
import android.view.View;

import com.github.tvbox.osc.ui.common.activity.DownloadManagerActivity;

/**
 * Click listener of a list row's holder; kind picks what a click does.
 */
public final class HolderClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public HolderClickListener(DownloadManagerActivity.DownloadViewHolder holder, int kind) {
        this.owner = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                // A finished download plays on a row click; any other opens its menu.
                DownloadManagerActivity.DownloadViewHolder holder = (DownloadManagerActivity.DownloadViewHolder) owner;
                // The host is taken from the row view's context, so the row must be inflated with
                // that activity as its context, or this cast throws.
                DownloadManagerActivity host = (DownloadManagerActivity) holder.itemView.getContext();
                // A holder with a null task, or any status other than STATUS_SUCCESSFUL, falls
                // through to the menu, which then gets that task as it is.
                if (holder.task != null && holder.task.status == DownloadManager.STATUS_SUCCESSFUL) host.playTask(holder.task);
                else DownloadManagerActivity.showTaskMenu(host, holder.task);
                break;
            }
            // Kind 1 opens the menu whatever the task's status.
            case 1: {
                DownloadManagerActivity.DownloadViewHolder holder = (DownloadManagerActivity.DownloadViewHolder) owner;
                DownloadManagerActivity.showTaskMenu((DownloadManagerActivity) holder.itemView.getContext(), holder.task);
                break;
            }
        }
    }
}
