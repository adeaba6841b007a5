package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.common.activity.DownloadManagerActivity;

/**
 * Long-click listener for views of several owners; kind picks what a long press does.
 */
public final class LongPressListener implements View.OnLongClickListener {
    public final Object owner;
    public final int kind;

    public LongPressListener(DownloadManagerActivity.DownloadViewHolder holder, int kind) {
        this.owner = holder;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        switch (kind) {
            case 1: {
                DownloadManagerActivity.DownloadViewHolder holder = (DownloadManagerActivity.DownloadViewHolder) owner;
                DownloadManagerActivity.showTaskMenu((DownloadManagerActivity) holder.itemView.getContext(), holder.task);
                return true;
            }
        }
        return false;
    }
}
