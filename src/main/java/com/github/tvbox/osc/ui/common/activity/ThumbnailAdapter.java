/*
 * Adapts a FocusTracker's page strip into one 68dp-wide cell per page, each showing a thumbnail
 * above its 1-based page number. Binding gives each cell a dark rounded background, with a thicker
 * accent border on the current page, then shows the page's cached bitmap. If no bitmap is cached,
 * it posts a ThumbnailRenderTask on the host's render handler. Each holder records the page it is
 * bound to, and that value is reset to -1 when the holder is recycled.
 */
package com.github.tvbox.osc.ui.common.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.base.ThemeUtils;
import androidx.base.ThumbnailRenderTask;
import androidx.recyclerview.widget.RecyclerView;

public final class ThumbnailAdapter extends RecyclerView.Adapter {
    public final MediaCenterActivity.FocusTracker host;
    public ThumbnailAdapter(MediaCenterActivity.FocusTracker host) {
        this.host = host;
    }

    @Override
    public final int getItemCount() {
        return host.pageCount;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int index) {
        MediaCenterActivity.FocusTracker.PageViewHolder holder = (MediaCenterActivity.FocusTracker.PageViewHolder) baseHolder;
        // boundPage is set before any render is posted, so it already names this page when the
        // task is created.
        holder.boundPage = index;
        holder.pageLabel.setText(String.valueOf(index + 1));
        // For example, index 2 of 5 pages reads "3 / 5".
        holder.itemView.setContentDescription((index + 1) + " / " + host.pageCount);
        holder.itemView.setSelected(index == host.pageIndex);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.rgb(16, 16, 16));
        gradientDrawable.setCornerRadius(host.activity.dp(6));
        // The border is dp(3) in the accent colour for the current page and dp(1) dark grey for
        // every other page.
        int stroke = host.activity.dp(index == host.pageIndex ? 3 : 1);
        int color = Color.DKGRAY;
        if (index == host.pageIndex) {
            color = ThemeUtils.getAccentColor(host.activity);
        }
        gradientDrawable.setStroke(stroke, color);
        holder.itemView.setBackground(gradientDrawable);
        Bitmap bitmap = host.bitmapCache.get(index);
        // A null bitmap also clears any image left from an earlier page while the render is
        // queued.
        holder.thumbnail.setImageBitmap(bitmap);
        if (bitmap == null) {
            host.renderHandler.post(new ThumbnailRenderTask(this, index, holder, 21));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LinearLayout linearLayout = new LinearLayout(host.activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(host.activity.dp(3), host.activity.dp(3), host.activity.dp(3), 0);
        linearLayout.setFocusable(true);
        linearLayout.setLayoutParams(new RecyclerView.LayoutParams(host.activity.dp(68), ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView imageView = new ImageView(host.activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Zero height with weight 1 gives the image all the height left above the 20dp label.
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView textView = host.activity.createSymbolText("", 12, Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        linearLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, host.activity.dp(20)));
        // PageViewHolder is an inner class of FocusTracker, so it is created on the host instance.
        return host.new PageViewHolder(linearLayout, imageView, textView);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder baseHolder) {
        MediaCenterActivity.FocusTracker.PageViewHolder holder = (MediaCenterActivity.FocusTracker.PageViewHolder) baseHolder;
        // Resetting the page and clearing the image on recycle drops the reference to the old
        // bitmap.
        holder.boundPage = -1;
        holder.thumbnail.setImageDrawable(null);
    }
}
