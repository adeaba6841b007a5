/*
 * Draws a vinyl turntable: a dark disc with grooves, a round label showing artwork or a note
 * glyph, a spindle, and a tonearm that swings onto the record. Two animated values drive the
 * picture: rotation turns the disc layer, and needleProgress, from 0 to 1, swings the arm through
 * up to 32 degrees. setPlaying moves the arm over 420 ms and starts or stops an endless spin. Both
 * jump straight to their end state when the system has animators turned off. Detaching cancels
 * both animators and recycles the artwork bitmap, and attaching again restarts the spin if the
 * view is still playing.
 */
package com.github.tvbox.osc.ui.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.base.TurntableAnimationListener;
import androidx.base.ThemeUtils;

public final class CleanTurntableView extends ImageView {

    /**
     * Holds the Paint and Path that onDraw reuses, and the artwork bitmap that it draws.
     */
    public final TurntableDrawHelper renderer = new TurntableDrawHelper();
    public ValueAnimator rotationAnimator;
    public ValueAnimator playingAnimator;
    public float rotation = DEFAULT_VALUE;
    public float needleProgress = DEFAULT_VALUE;
    public boolean playing;

    public CleanTurntableView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public CleanTurntableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public void setArtwork(Bitmap bitmap) {
        renderer.setArtwork(bitmap);
        invalidate();
    }

    public void setPlaying(boolean playing) {
        // Returns here when the state is unchanged, so a running swing or spin is not restarted.
        if (this.playing == playing) return;
        this.playing = playing;
        float targetProgress = playing ? 1f : 0f;
        if (playingAnimator != null) playingAnimator.cancel();
        if (!isAnimationEnabled()) {
            needleProgress = targetProgress;
            invalidate();
        } else {
            // Starts from the current needleProgress rather than from 0 or 1, so a swing reversed
            // partway continues from where the arm is.
            playingAnimator = ValueAnimator.ofFloat(needleProgress, targetProgress);
            playingAnimator.setDuration(420);
            playingAnimator.setInterpolator(new DecelerateInterpolator());
            playingAnimator.addUpdateListener(new TurntableAnimationListener(this, 1));
            playingAnimator.start();
        }
        // Stopping cancels the spin without resetting rotation, so the next spin starts from the
        // angle the disc had reached.
        if (playing) startRotation();
        else if (rotationAnimator != null) { rotationAnimator.cancel(); rotationAnimator = null; }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) startRotation();
    }

    @Override
    public final void onDetachedFromWindow() {
        if (rotationAnimator != null) { rotationAnimator.cancel(); rotationAnimator = null; }
        // A swing cut short by the detach is finished at once, so the arm is in place when the
        // view comes back.
        if (playingAnimator != null) { playingAnimator.cancel(); playingAnimator = null; needleProgress = playing ? 1f : 0f; }
        // The bitmap held by the renderer is recycled here, so after a detach onDraw shows the
        // note glyph until setArtwork supplies a new bitmap.
        Bitmap artwork = renderer.artwork;
        if (artwork != null) {
            artwork.recycle();
        }
        renderer.artwork = null;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Lays the picture out on a 360-unit square fitted to the shorter side and centred: a 720
        // by 900 view gives scale 2, top 90, disc centre (300, 470) and radius 280.
        float size = Math.min(getWidth(), getHeight());
        // Nothing is drawn before layout or when a side is zero.
        if (size <= 0f) return;
        float scale = size / 360f;
        float left = (getWidth() - size) * 0.5f;
        float top = (getHeight() - size) * 0.5f;
        float centerX = 150f * scale + left;
        float centerY = 190f * scale + top;
        float radius = scale * 140f;
        Paint paint = renderer.paint;
        Path path = renderer.path;

        // Disc body, rotated grooves, label and spindle
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(-16447992);
        canvas.drawCircle(centerX, centerY, radius, paint);
        // Everything up to the matching restore is turned by rotation about the disc centre, while
        // the arm drawn after it stays still.
        canvas.save();
        canvas.rotate(rotation, centerX, centerY);
        paint.setStyle(Paint.Style.STROKE);
        // Draws eighteen rings spaced 0.031 of the radius apart, from 0.43 to about 0.957 of the
        // radius, and every third ring uses the first colour.
        for (int i = 0; i < 18; i++) {
            float grooveRadius = (i * 0.031f + 0.43f) * radius;
            paint.setStrokeWidth(Math.max(0.7f, 0.004f * radius));
            paint.setColor(i % 3 == 0 ? 1000121770 : 509766256);
            canvas.drawCircle(centerX, centerY, grooveRadius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(-15460839);
        canvas.drawCircle(centerX, centerY, 0.37f * radius, paint);
        Bitmap artwork = renderer.artwork;
        if (artwork != null && !artwork.isRecycled()) {
            canvas.save();
            path.reset();
            path.addCircle(centerX, centerY, 0.345f * radius, Path.Direction.CW);
            canvas.clipPath(path);
            // Scales the bitmap into a square of side 0.69 radius, whose inscribed circle matches
            // the 0.345 radius clip, so the artwork fills the round label.
            float half = 0.69f * radius * 0.5f;
            canvas.drawBitmap(artwork, new Rect(0, 0, artwork.getWidth(), artwork.getHeight()),
                    new RectF(centerX - half, centerY - half, centerX + half, half + centerY), paint);
            canvas.restore();
        } else {
            paint.setColor(-1776412);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(0.34f * radius);
            // This branch runs when no artwork is set or the bitmap has been recycled.
            canvas.drawText("\u266a", centerX, 0.12f * radius + centerY, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1f, 0.012f * radius));
        paint.setColor(-8025715);
        canvas.drawCircle(centerX, centerY, 0.36f * radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(-4604480);
        canvas.drawCircle(centerX, centerY, Math.max(2f, 0.025f * radius), paint);
        canvas.restore();

        // Tonearm, swung in by the needle progress
        float needle = Math.max(0f, Math.min(1f, needleProgress));
        float armScale = radius / 140f;
        // Places the pivot 154 design units right of the disc centre and 84 above it, scaled the
        // same way as the disc.
        float pivotX = 154f * armScale + centerX;
        float pivotY = centerY - 84f * armScale;
        canvas.save();
        canvas.translate(pivotX, pivotY);
        // From here the arm is drawn in design units around the pivot, pointing straight down at
        // progress 0 and turned 32 degrees clockwise toward the disc at full progress.
        canvas.scale(armScale, armScale);
        canvas.rotate(needle * 32f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(3f);
        paint.setColor(-2499875);
        path.reset();
        path.moveTo(0f, -16f);
        path.lineTo(0f, 100f);
        path.lineTo(-2f, 120f);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(-7433319);
        canvas.drawRoundRect(new RectF(-6f, -21f, 6f, -11f), 2f, 2f, paint);
        // Tilts the headshell a further 16 degrees around the arm tip.
        canvas.rotate(16f, -2f, 126f);
        paint.setColor(-1512723);
        canvas.drawRoundRect(new RectF(-6f, 119f, 2f, 133f), 2f, 2f, paint);
        canvas.restore();
        paint.setColor(-4670272);
        // The pivot caps are drawn after restore, in view coordinates, so they do not turn with
        // the arm.
        canvas.drawCircle(pivotX, pivotY, 7f * armScale, paint);
        paint.setColor(-13618633);
        canvas.drawCircle(pivotX, pivotY, armScale * 1.5f, paint);
    }

    // ─── Animation ─────────────────────────────────────────────────────

    public final boolean isAnimationEnabled() {
        // API 26 and later ask ValueAnimator directly; older versions treat an animator duration
        // scale of 0 as animations off, and use 1 when the setting is unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return ValueAnimator.areAnimatorsEnabled();
        return Settings.Global.getFloat(getContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) > 0f;
    }

    public final void startRotation() {
        if (!isAnimationEnabled()) return;
        // Keeps a spin that is already running, so attaching or calling setPlaying(true) again
        // does not reset the angle.
        if (rotationAnimator != null && rotationAnimator.isStarted()) return;
        // Each cycle turns 360 degrees from the current angle, and with linear infinite repeat the
        // disc spins at a steady speed: one turn per 16 s in TV mode, or per 5 s otherwise.
        rotationAnimator = ValueAnimator.ofFloat(rotation, rotation + 360f);
        rotationAnimator.setDuration(ThemeUtils.isTvMode(getContext()) ? 16000 : 5000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.addUpdateListener(new TurntableAnimationListener(this, 0));
        rotationAnimator.start();
    }

    /**
     * Starting value for rotation and needleProgress, with the disc unturned and the arm resting
     * off the record.
     */
    public static final int DEFAULT_VALUE = 0;
}
