/*
 * Draws a ring of eight dots whose brightness and size peak at a point that rotates once every 900
 * ms. The point is derived from uptime on each draw, and the view reschedules itself while
 * attached.
 */
package com.github.tvbox.osc.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

/** Schedules one lightweight redraw only while the loading view is attached. */
public final class DottedLoadingIndicator extends View {

    private static final int DOT_COUNT = 8;
    private static final long CYCLE_MS = 900L;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int color;

    public DottedLoadingIndicator(
            Context context,
            int color
    ) {
        super(context);
        this.color = color;
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float available = Math.min(getWidth(), getHeight());
        float radius = available * 0.36F;
        float dotRadius = Math.min(1F, available / (64F * density));
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // activeDot runs from 0 up to 8; for example, 450 ms into a cycle gives 4.0.
        float activeDot = (SystemClock.uptimeMillis() % CYCLE_MS) * DOT_COUNT / (float) CYCLE_MS;
        for (int index = 0; index < DOT_COUNT; index++) {
            // Adding 16 keeps the numerator positive before the modulo. With activeDot 4, index 4
            // gets distance 0 and full emphasis, index 5 gets 0.125, and index 3 gets 0.875, the
            // dimmest.
            float distance = ((index - activeDot + DOT_COUNT * 2F) % DOT_COUNT) / DOT_COUNT;
            float emphasis = 1F - distance;
            paint.setColor(color);
            // Alpha ranges from 22% to 100% of the colour's own alpha.
            paint.setAlpha(Math.round((0.78F * emphasis + 0.22F) * Color.alpha(color)));
            // Subtracting π/2 puts index 0 at the top. Because screen y grows downward, later
            // indexes go clockwise.
            double angle = (float) (index * 2 * Math.PI / DOT_COUNT - Math.PI / 2D);
            // dotRadius is capped at 1, so dots shrink only when the view is smaller than 64 dp.
            // Dot size then ranges from 2.3 to 3.9 dp times that factor.
            float size = (1.6F * emphasis + 2.3F) * density * dotRadius;
            canvas.drawCircle(
                    centerX + (float) Math.cos(angle) * radius,
                    centerY + (float) Math.sin(angle) * radius,
                    size,
                    paint
            );
        }
        // Reposting only while attached ends the roughly 30 fps loop once the view is detached.
        if (isAttachedToWindow()) postInvalidateDelayed(33L);
    }
}
