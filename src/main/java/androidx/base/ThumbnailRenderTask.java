package androidx.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.github.tvbox.osc.ui.common.activity.MediaCenterActivity;
import com.github.tvbox.osc.ui.common.activity.ThumbnailAdapter;

/**
 * Draws one media-center page into its thumbnail; kind picks the step.
 */
public final class ThumbnailRenderTask implements Runnable {
    public final Object owner;
    public final int index;
    public final MediaCenterActivity.FocusTracker.PageViewHolder holder;
    public final int kind;

    public ThumbnailRenderTask(ThumbnailAdapter owner, int index, MediaCenterActivity.FocusTracker.PageViewHolder holder, int kind) {
        this.owner = owner;
        this.index = index;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 21: {
                MediaCenterActivity.FocusTracker tracker = ((ThumbnailAdapter) owner).host;
                View page = tracker.pages.get(index);
                View frame = (View) page.getParent();
                int width = frame.getWidth();
                int height = frame.getHeight();
                if (width == 0 || height == 0) break;
                // A hidden page was never laid out, or not since it changed: lay it out at the size it would be shown at.
                if (page.isLayoutRequested() || page.getWidth() != width || page.getHeight() != height) {
                    page.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                    page.layout(0, 0, width, height);
                }
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width / 4), Math.max(1, height / 4), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.scale(0.25f, 0.25f);
                canvas.drawColor(ThemeUtils.backgroundColor(tracker.activity));
                page.draw(canvas);
                tracker.bitmapCache.put(index, bitmap);
                // The holder may show another page by now.
                if (holder.boundPage == index) holder.thumbnail.setImageBitmap(bitmap);
                break;
            }
        }
    }
}
