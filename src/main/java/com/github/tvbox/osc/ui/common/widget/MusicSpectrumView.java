/*
 * Draws 22 animated rounded bars under a diagonal three-color gradient as a spectrum display; the
 * motion comes from sine waves over uptime, and no audio data is read here. setPlaying and
 * setCompactStyle change state and request a redraw. onDraw computes and paints one frame and
 * schedules the next about 50 ms later while playing or while bars are still settling.
 * onSizeChanged rebuilds the gradient for each new size. barLevels carries each bar's level from
 * frame to frame.
 */
package com.github.tvbox.osc.ui.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;

import androidx.base.MusicViewHelpers;

import java.util.Arrays;

public final class MusicSpectrumView extends View {
    private static final int BAR_COUNT = 22;
    public static final int[] BAR_COLORS = {
            0xfff6feff,
            0xff63efe8,
            0xff529eff
    };

    public final RectF barRect = new RectF();
    public final float[] barLevels = new float[BAR_COUNT];
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean playing;
    public boolean compact;
    public LinearGradient gradient;

    public MusicSpectrumView(Context context) {
        super(context);
        setTag("music-audio-spectrum");
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        setFocusable(false);
        setClickable(false);
    }

    public void setCompactStyle(boolean compact) {
        if (this.compact == compact) {
            return;
        }
        this.compact = compact;
        // Compact levels are pixel heights and the other style's are fractions, so neither
        // carries over.
        Arrays.fill(barLevels, 0f);
        invalidate();
    }

    public void setPlaying(boolean playing) {
        if (this.playing == playing) {
            return;
        }
        this.playing = playing;
        // Starting triggers the first frame, and onDraw keeps asking for new frames while playing
        // and, after stopping, until the bars have settled.
        if (playing) {
            postInvalidateOnAnimation();
        } else {
            invalidate();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        if (compact) {
            // Compact bars are vertically centered pills, each 2 × compactRadius wide in a slot of
            // width/22; at minimum height a bar is a circle. For example, 220×40px gives a stride
            // of 10, a radius of min(3.1, 11.2) = 3.1 and a minimum height of 6.2.
            float barStride = width / BAR_COUNT;
            float compactRadius = Math.min(barStride * 0.31f, height * 0.28f);
            float compactMinHeight = compactRadius * 2f;
            paint.setShader(gradient);
            double compactTime = SystemClock.uptimeMillis() / 1000d;
            boolean changing = false;
            for (int index = 0; index < BAR_COUNT; index++) {
                float compactTarget = 0f;
                // Two sines plus 2, times 0.25, give a target fraction from 0 to 1; when stopped
                // the target is 0, so bars shrink back to circles.
                if (playing) {
                    compactTarget =
                            (float) ((Math.sin(compactTime * 3.4d - index * 0.37d)
                                    + Math.sin(index * 0.59d + compactTime * 5.1d) + 2d) * 0.25d);
                }
                float targetHeight = MusicViewHelpers.lerp(
                        height,
                        compactMinHeight,
                        compactTarget,
                        compactMinHeight
                );
                barLevels[index] = MusicViewHelpers.lerp(
                        targetHeight,
                        barLevels[index],
                        0.30f,
                        barLevels[index]
                );
                float barHeight = Math.max(compactMinHeight, barLevels[index]);
                // Frames keep coming after a stop while any bar is more than 0.5px taller than the
                // circle.
                changing |= barHeight > compactMinHeight + 0.5f;
                float cx = barStride * (index + 0.5f);
                barRect.set(
                        cx - compactRadius,
                        (height - barHeight) / 2f,
                        cx + compactRadius,
                        (height + barHeight) / 2f
                );
                canvas.drawRoundRect(barRect, compactRadius, compactRadius, paint);
            }
            if (playing || changing) {
                postInvalidateDelayed(50);
            }
            return;
        }
        // In the default style, bars stand on the bottom edge, separated by max(2.5, width/60). A
        // width of 600 gives a margin of 10 and a bar width of (600 - 210) / 22 ≈ 17.7.
        float margin = Math.max(2.5f, width / 60f);
        float barWidth = (width - margin * (BAR_COUNT - 1)) / BAR_COUNT;
        float maxBarHeight = height * 0.9f;
        double now = SystemClock.uptimeMillis() / 1000d;
        boolean settling = false;
        for (int index = 0; index < BAR_COUNT; index++) {
            // Playing targets swing between 0.12 and 0.30; stopped bars rest at 0.16.
            float target = playing
                    ? (float) ((Math.sin(now * 5.2d + index * 0.72d) + 1d) * 0.5d)
                    * 0.18f + 0.12f
                    : 0.16f;
            barLevels[index] = MusicViewHelpers.lerp(target, barLevels[index], 0.32f, barLevels[index]);
            // As in the compact style, frames go on after stopping until each bar is within
            // 0.5px of its rest height.
            settling |= Math.abs(target - barLevels[index]) * maxBarHeight * 0.86f > 0.5f;
            // A level maps onto 14% to 100% of 90% of the view height, never below 5px. A height
            // of 100 with level 0.16 gives 90 × 0.2776 ≈ 25px.
            float barHeight = Math.max(5f, maxBarHeight * (0.14f + barLevels[index] * 0.86f));
            float left = (barWidth + margin) * index;
            barRect.set(left, height - barHeight, left + barWidth, height);
            canvas.drawRoundRect(barRect, barWidth * 0.5f, barWidth * 0.5f, paint);
        }
        if (playing || settling) {
            postInvalidateDelayed(50);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        gradient = new LinearGradient(
                0f,
                h,
                w,
                0f,
                BAR_COLORS,
                null,
                Shader.TileMode.CLAMP
        );
        paint.setShader(gradient);
    }
}
