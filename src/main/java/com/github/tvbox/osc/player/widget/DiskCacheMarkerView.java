/*
 * Draws cached timeline spans as rounded horizontal strokes just above the view's bottom edge.
 * Each start/end pair, on the duration scale, is mapped onto the padded width. The public fields
 * hold the data that onDraw reads.
 */
package com.github.tvbox.osc.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Paints the cached segments of the timeline, given as start/end pairs.
 */
public final class DiskCacheMarkerView extends View {

    public final Paint paint;
    public int[] cachedRanges;
    public int duration;

    public DiskCacheMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cachedRanges = new int[0];
        duration = 1000;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xE6FFB74D);
        float density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2f * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (duration <= 0 || cachedRanges.length == 0) return;
        float left = getPaddingLeft();
        float width = getWidth() - left - getPaddingRight();
        float y = getHeight() - 1.5f * getResources().getDisplayMetrics().density;
        // Values are read in pairs, so a trailing odd value is ignored.
        for (int i = 0; i + 1 < cachedRanges.length; i += 2) {
            // For example, with duration 1000 and width 500, the pair 200,400 spans x from
            // left+100 to left+200.
            float startX = left + cachedRanges[i] * width / duration;
            float endX = left + cachedRanges[i + 1] * width / duration;
            // Empty or reversed pairs draw nothing.
            if (endX > startX) canvas.drawLine(startX, y, endX, y, paint);
        }
    }
}
