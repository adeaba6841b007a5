/*
 * Draws a row of filled red bars whose heights are chosen at random on every frame, so the bars
 * look like a bouncing level meter. onMeasure records the view size and works out one bar width
 * from barCount and an 8-pixel gap. onDraw places five bars in consecutive slots, each reaching
 * from a random top down to the bottom edge. Each onDraw queues a delayed message whose handler
 * calls invalidate, so drawing repeats about every 200 ms while the view is drawn.
 */
package com.github.tvbox.osc.ui.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class AudioWaveView extends View {
    public Handler refreshHandler;
    public int barCount = 7;
    public int barWidth;
    public RectF barRect0;
    public RectF barRect1;
    public RectF barRect2;
    public RectF barRect3;
    public RectF barRect4;
    public Paint paint;
    public int width;
    public int height;
    public Random random;

    public AudioWaveView(Context context) {
        super(context);
        init();
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        // Built without an explicit looper, so it handles messages on the looper of the thread
        // that creates the view.
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                invalidate();
            }
        };
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        random = new Random();

        barRect0 = new RectF();
        barRect1 = new RectF();
        barRect2 = new RectF();
        barRect3 = new RectF();
        barRect4 = new RectF();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int gap = 8;
        // Bars grow up from the bottom edge, and only the top is random: nextInt(height) gives a
        // value from 0 to height - 1.
        int left0, top0, right0, bottom0 = height;
        // Slot i starts at (barWidth + 8) * i, so with barWidth 50 the five bars start at 0, 58,
        // 116, 174 and 232.
        left0 = (barWidth + gap) * 0;
        top0 = random.nextInt(height);
        right0 = left0 + barWidth;
        barRect0.set(left0, top0, right0, bottom0);

        int left1, top1, right1, bottom1 = height;
        left1 = (barWidth + gap) * 1;
        top1 = random.nextInt(height);
        right1 = left1 + barWidth;
        barRect1.set(left1, top1, right1, bottom1);

        int left2, top2, right2, bottom2 = height;
        left2 = (barWidth + gap) * 2;
        top2 = random.nextInt(height);
        right2 = left2 + barWidth;
        barRect2.set(left2, top2, right2, bottom2);

        int left3, top3, right3, bottom3 = height;
        left3 = (barWidth + gap) * 3;
        top3 = random.nextInt(height);
        right3 = left3 + barWidth;
        barRect3.set(left3, top3, right3, bottom3);

        int left4, top4, right4, bottom4 = height;
        left4 = (barWidth + gap) * 4;
        top4 = random.nextInt(height);
        right4 = left4 + barWidth;
        barRect4.set(left4, top4, right4, bottom4);

        canvas.drawRect(barRect0, paint);
        canvas.drawRect(barRect1, paint);
        canvas.drawRect(barRect2, paint);
        canvas.drawRect(barRect3, paint);
        canvas.drawRect(barRect4, paint);

        // Re-arms the refresh, because the message triggers invalidate, which runs onDraw again.
        refreshHandler.sendEmptyMessageDelayed(0, 200);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // Splits the width into barCount equal slots after removing the gaps between them, using
        // integer division: a width of 400 gives (400 - 48) / 7 = 50.
        barWidth = (width - 8 * (barCount - 1)) / barCount;
    }
}
