/*
 * Draws a thin vertical line at each chapter start across a timeline view. setChapters converts
 * chapter starts given in microseconds to positions on a millisecond scale of positionDurationMs.
 * It drops positions at or beyond either end, sorts and deduplicates the rest, and invalidates
 * only when the result or the scale changed. onDraw maps each marker across the padded width.
 */
package com.github.tvbox.osc.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

public class ChapterMarkerView extends View {

    public final Paint paint;
    public int[] chapterMarkers;
    public int duration;
    public long[] rawChapterTimes;

    public ChapterMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        chapterMarkers = new int[0];
        duration = 1000;
        rawChapterTimes = new long[0];

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF000000);
        float density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(1.5f * density);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public final void setChapters(long[] startTimesUs, long totalDurationUs, int positionDurationMs) {
        // A null argument reuses the stored raw times, so a new duration can rescale earlier
        // chapters. A non-null array is cloned, so the caller's later edits have no effect.
        long[] raw = startTimesUs == null ? this.rawChapterTimes : startTimesUs.clone();
        rawChapterTimes = raw;
        // The comparison must happen before duration is overwritten below.
        boolean sameDuration = duration == positionDurationMs;
        duration = positionDurationMs;
        int[] markers;
        if (raw == null || raw.length == 0 || totalDurationUs <= 0L || positionDurationMs <= 0) {
            markers = new int[0];
        } else {
            markers = new int[raw.length];
            int count = 0;
            for (long startUs : raw) {
                if (startUs <= 0L || startUs >= totalDurationUs) continue;
                // Computing in double avoids overflowing the long product. For example, a start of
                // 30,000,000 µs in a total of 120,000,000 µs on a 240,000 ms scale gives 60,000.
                int markerMs = (int) Math.round(
                        (double) startUs * positionDurationMs / totalDurationUs
                );
                // Rounding can land exactly on 0 or on the end, so the bounds are checked again
                // after scaling.
                if (markerMs <= 0 || markerMs >= positionDurationMs) continue;
                markers[count] = markerMs;
                count++;
            }
            // Only the first count slots hold markers; the rest of the array is unused.
            Arrays.sort(markers, 0, count);
            // Sorted values are compacted in place. Chapters that round to the same millisecond,
            // such as 10,000 and 10,000, keep one entry.
            int unique = 0;
            for (int i = 0; i < count; i++) {
                if (unique == 0 || markers[i] != markers[unique - 1]) {
                    markers[unique] = markers[i];
                    unique++;
                }
            }
            markers = Arrays.copyOf(markers, unique);
        }
        // Redraws only when the marker set or the duration that scales it changed.
        if (sameDuration && Arrays.equals(chapterMarkers, markers)) return;
        chapterMarkers = markers;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chapterMarkers.length == 0 || duration <= 0) return;
        float left = getPaddingLeft();
        float drawableWidth = getWidth() - left - getPaddingRight();
        for (int marker : chapterMarkers) {
            // For example, with left padding 10, a drawable width of 400 and a duration of
            // 240,000, a marker at 60,000 lands at x = 110.
            float x = left + marker * drawableWidth / duration;
            canvas.drawLine(x, 0f, x, getHeight(), paint);
        }
    }
}
