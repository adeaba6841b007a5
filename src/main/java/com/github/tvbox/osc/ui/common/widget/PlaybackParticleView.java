/*
 * Draws an animated music visual that is either a turntable with the cover on its label or, in the
 * other styles, a dot mosaic of the cover with rings and drifting particles, all timed by
 * elapsedSeconds. Settings are read once from Hawk into a cached VisualizerConfig that
 * setVisualSettings can replace, and setVisualSettings also copies three of its values into fields
 * the draw loop reads. setArtworkBitmap turns a cover into a four-colour palette and a 128×128
 * grid of ArtworkDot samples, onSizeChanged builds the particles, and onDraw draws nothing until
 * that has happened. Each onDraw ends by posting the next invalidate, so the loop runs only while
 * the view is shown and playing and animations are enabled; touch adds pinch zoom and panning to
 * the mosaic.
 */
package com.github.tvbox.osc.ui.common.widget;

import static com.github.tvbox.osc.ui.common.widget.VisualizerSettings.clamp;

import android.annotation.SuppressLint;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.base.MusicViewHelpers;

import com.github.tvbox.osc.ui.common.widget.VisualizerSettings.ParticlePreset;
import com.github.tvbox.osc.ui.common.widget.VisualizerSettings.ParticleQuality;
import com.github.tvbox.osc.ui.common.widget.VisualizerSettings.TurntableTheme;
import com.github.tvbox.osc.ui.common.widget.VisualizerSettings.VisualizerConfig;
import com.github.tvbox.osc.ui.common.widget.VisualizerSettings.VisualizerStyle;
import com.orhanobut.hawk.Hawk;

import java.lang.ref.WeakReference;

public final class PlaybackParticleView extends View {
    /**
     * Default particle colours as ARGB ints.
     */
    public static final int[] PALETTE = {0xFFB987FF, 0xFFFF86CD, 0xFF72D8FF, 0xFFD8F77C};

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final TurntableDrawHelper artworkRenderer = new TurntableDrawHelper();
    /**
     * Per-instance copy of PALETTE that setArtworkBitmap overwrites with cover colours, so the
     * shared array never changes; particles pick entries by colorIndex 0–3.
     */
    public final int[] paletteColors = PALETTE.clone();
    public final ScaleGestureDetector scaleDetector;

    /**
     * Empty until onSizeChanged gets a positive size; onDraw returns at once while it is empty,
     * which also keeps the frame loop from starting.
     */
    public Particle[] particles = new Particle[0];
    public boolean playing = true;
    public boolean effectsEnabled = true;
    public float particleDensity = 1f;
    public float speedScale = 1f;
    public VisualizerConfig visualSettings;
    public WeakReference<ImageView> artworkSource;
    /**
     * Row-major 128×128 cover samples from setArtworkBitmap; index y*128+x matches the lookup used
     * when the mosaic bitmap is built.
     */
    public ArtworkDot[] artworkDots = new ArtworkDot[0];
    public Bitmap particleBitmap;
    /**
     * Cells per side of particleBitmap; 0 means the bitmap must be rebuilt on the next mosaic
     * draw, which setArtworkBitmap, setVisualSettings and onDetachedFromWindow rely on.
     */
    public int bitmapSize;
    /**
     * Levels read by the rising particles at index i % 32 to raise their alpha and size.
     */
    public final float[] spectrum = new float[32];
    /**
     * Animation clock in seconds that advances only while playing; a lastFrameTime of 0 means no
     * frame has been timed yet.
     */
    public float elapsedSeconds;
    public long lastFrameTime;
    /**
     * Pinch zoom, kept within 0.72–1.42, and pan offsets in pixels, kept within a quarter of the
     * view size; both move only the cover mosaic.
     */
    public float zoom = 1f, panX, panY;
    /**
     * Fractions of width and height where the turntable, mosaic and dot rings are centred.
     */
    public float centerXRatio = 0.5f, centerYRatio = 0.42f;
    public float lastTouchX, lastTouchY;
    public boolean touchEnabled;

    /**
     * Uses a hardware layer for the per-frame drawing and hides the view from accessibility; the
     * scale listener multiplies zoom by each gesture step and clamps it, so zoom 1.3 with factor
     * 1.2 gives 1.56, stored as 1.42.
     */
    public PlaybackParticleView(Context context) {
        super(context);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoom = Math.max(0.72f, Math.min(1.42f, zoom * d.getScaleFactor()));
                invalidate();
                return true;
            }
        });
    }

    /**
     * Mixes each RGB channel linearly and returns an opaque colour, dropping both alphas; ratio 0
     * gives from, 1 gives to, and black to white at .25 gives 64 per channel.
     */
    public static int blendColor(int from, int to, float ratio) {
        float r = 1f - ratio;
        int red = Math.round(Color.red(from) * r + Color.red(to) * ratio);
        int green = Math.round(Color.green(from) * r + Color.green(to) * ratio);
        int blue = Math.round(Color.blue(from) * r + Color.blue(to) * ratio);
        return Color.rgb(red, green, blue);
    }

    public final float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    /**
     * Adds the time since the previous call to the clock only while playing, but always moves
     * lastFrameTime forward, so time spent paused is never added later; the first call just sets
     * the reference point.
     */
    public final void updateElapsed() {
        long now = SystemClock.uptimeMillis();
        if (lastFrameTime == 0) {
            lastFrameTime = now;
        }
        if (playing) {
            elapsedSeconds += (now - lastFrameTime) / 1000f;
        }
        lastFrameTime = now;
    }

    /**
     * Any failure to reach the power service counts as not saving power.
     */
    public final boolean isPowerSaveMode() {
        try {
            PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            return pm != null && pm.isPowerSaveMode();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * True on API 26+ when the system has disabled animators; the frame loop, the mosaic and touch
     * handling then stop.
     */
    public final boolean areAnimationsReduced() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ValueAnimator.areAnimatorsEnabled();
    }

    /**
     * Keeps the animation running by posting one delayed invalidate per frame; skipping it when
     * hidden, paused or with animations off ends the loop until something else invalidates.
     */
    public final void scheduleNextFrame(VisualizerConfig config) {
        if (!isShown() || !playing || areAnimationsReduced()) {
            return;
        }
        // About 24 fps on LOW quality or in power save, about 41 fps on AUTO, about 60 fps
        // otherwise.
        int delay = config.quality == ParticleQuality.LOW || isPowerSaveMode() ? 42 : config.quality == ParticleQuality.AUTO ? 24 : 16;
        postInvalidateDelayed(delay);
    }

    /**
     * Builds the config once and caches it; each setting falls back to the chosen preset's value
     * when nothing is stored, and numeric ones are clamped, so a stored density of 2.0 becomes
     * 1.6.
     */
    public final VisualizerConfig loadVisualSettings() {
        if (visualSettings == null) {
            VisualizerStyle mode = VisualizerStyle.from(Hawk.get("music_player_interface", VisualizerStyle.PARTICLE.name()));
            TurntableTheme turntableType = TurntableTheme.from(Hawk.get("music_turntable_theme", TurntableTheme.MECHANICAL.name()));
            ParticlePreset preset = ParticlePreset.from(Hawk.get("music_particle_preset", ParticlePreset.STANDARD.name()));
            ParticleQuality quality = ParticleQuality.from(Hawk.get("music_particle_quality", ParticleQuality.AUTO.name()));
            boolean enabled = Hawk.get("music_particle_enabled", true);
            boolean artwork = Hawk.get("music_particle_artwork", true);
            // Only QUIET leaves this initial density in place; every other preset assigns its own.
            float density = .58f;
            float speed;
            float barWidth;
            float smoothing;
            float barHeight = 1.18f;
            boolean mirrored = false;
            boolean bloom = true;
            boolean skull;
            float shake;
            int color;
            switch (preset) {
                case VIVID:
                    density = 1.12f; speed = 1.22f; barWidth = 1f; color = 0xFF7FD8FF; smoothing = .42f; barHeight = 1.16f; mirrored = true; skull = false; shake = .5f; break;
                case CINEMATIC:
                    density = 1f; speed = 1.08f; barWidth = 1f; color = 0xFFC7A6FF; smoothing = .42f; mirrored = true; skull = false; shake = 1.18f; break;
                case QUIET:
                    speed = .7f; barWidth = .78f; color = 0xFF9AB7A4; smoothing = .16f; barHeight = .58f; bloom = false; skull = false; shake = 0f; break;
                case LYRIC_LOCK:
                    density = .72f; speed = 1f; barWidth = 1f; color = 0xFF78B7FF; smoothing = .2f; barHeight = .72f; mirrored = true; skull = false; shake = .2f; break;
                case SHELF:
                    density = .82f; speed = 1f; barWidth = 1f; color = 0xFFFFBE79; smoothing = .5f; barHeight = .78f; mirrored = true; skull = false; shake = .5f; break;
                case SKULL:
                    density = .95f; speed = 1f; barWidth = 1f; color = 0xFF76D6FF; smoothing = .32f; barHeight = 1.14f; mirrored = true; skull = true; shake = .5f; break;
                case STANDARD:
                default:
                    density = 1f; speed = 1f; barWidth = 1f; color = 0xFF9DB8CF; smoothing = .28f; barHeight = .85f; mirrored = true; skull = false; shake = .5f; break;
            }
            // Preset defaults are clamped to the same ranges as stored values, and the preset
            // values above already fall inside them.
            float defaultDensity = clamp(density, .4f, 1.6f);
            float defaultSpeed = clamp(speed, .5f, 1.5f);
            visualSettings = new VisualizerConfig(
                    mode, turntableType, quality, enabled, artwork,
                    clamp(Hawk.get("music_particle_density", defaultDensity), .4f, 1.6f),
                    clamp(Hawk.get("music_particle_speed", defaultSpeed), .5f, 1.5f),
                    clamp(Hawk.get("music_particle_point_size", barWidth), .5f, 2f),
                    clamp(Hawk.get("music_particle_scatter", smoothing), 0f, 1f),
                    clamp(Hawk.get("music_particle_intensity", barHeight), .3f, 1.5f),
                    Hawk.get("music_particle_layers", mirrored),
                    Hawk.get("music_particle_bloom", bloom),
                    clamp(Hawk.get("music_particle_bloom_strength", .62f), 0f, 1.3f),
                    clamp(Hawk.get("music_particle_response", 1f), .4f, 1.8f),
                    clamp(Hawk.get("music_particle_cover_scale", 1f), .65f, 1.45f),
                    Hawk.get("music_particle_beat_glow", true),
                    Hawk.get("music_particle_gestures", true),
                    Hawk.get("music_particle_skull", skull),
                    Hawk.get("music_particle_cinema", true),
                    clamp(Hawk.get("music_particle_camera_shake", shake), 0f, 1.6f),
                    color);
        }
        return visualSettings;
    }

    /**
     * Hides the source ImageView when this view draws the cover itself, in turntable mode or when
     * the mosaic would be drawn, and shows it otherwise; it does nothing when no image view is set
     * or it has been collected.
     */
    public final void updateArtworkAlpha() {
        ImageView view = artworkSource == null ? null : artworkSource.get();
        if (view == null) {
            return;
        }
        VisualizerConfig config = loadVisualSettings();
        boolean turntable = config.mode == VisualizerStyle.TURNTABLE;
        // Mirrors onDraw's mosaic test, reading glowEnabled from the config where onDraw uses
        // effectsEnabled, which setVisualSettings copies from it.
        boolean particle = config.glowEnabled && config.reflectEnabled && artworkDots.length > 0 && !isSimpleMode();
        view.setAlpha(turntable || particle ? 0f : 1f);
    }

    /**
     * A light theme (night mode explicitly off) or disabled animations skip the mosaic; an
     * undefined night mode does not.
     */
    public final boolean isSimpleMode() {
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return areAnimationsReduced() || nightMode == Configuration.UI_MODE_NIGHT_NO;
    }

    /**
     * Recycles the renderer's artwork and the mosaic bitmap and zeroes bitmapSize, so after
     * reattaching the mosaic is rebuilt from artworkDots while the turntable label shows the note
     * glyph until a new cover is set.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Bitmap artwork = artworkRenderer.artwork;
        if (artwork != null) {
            artwork.recycle();
        }
        artworkRenderer.artwork = null;
        if (particleBitmap != null) {
            particleBitmap.recycle();
            particleBitmap = null;
            bitmapSize = 0;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returning here also stops the frame loop, since scheduleNextFrame is only reached
        // further down.
        if (particles.length == 0) return;
        updateElapsed();
        float width = getWidth(), height = getHeight();
        VisualizerConfig config = loadVisualSettings();

        if (config.mode == VisualizerStyle.TURNTABLE) {
            canvas.drawColor(config.turntableType == TurntableTheme.SILVER_HIFI ? 0xFF0B1118 : 0xFF190B0B);
            // The radius is the smaller of 37% of the short side and 31.5% of it times
            // config.smoothing; a 1000×600 view with smoothing .85 gives min(222, 160.65) = 160.65
            // px.
            float baseRadius = Math.min(width, height) * .5f;
            float radius = Math.min(Math.min(width, height) * .37f, baseRadius * .63f * config.smoothing);
            float cx = centerXRatio * width, cy = height * centerYRatio;
            // 15 degrees per second of clock time, one turn every 24 s; the record stops while
            // paused because the clock does.
            float rotation = elapsedSeconds * 15f;
            Paint tp = artworkRenderer.paint;
            Path path = artworkRenderer.path;
            boolean silver = config.turntableType == TurntableTheme.SILVER_HIFI;
            int frameColor = silver ? 0xFF252D35 : 0xFF271512;
            int rimColor = silver ? 0xFFB7C5CC : 0xFFC79A5E;
            int glowColor = silver ? 0xFF82D7E4 : 0xFFDEAF69;
            float level = Math.max(0f, Math.min(1f, 0f));
            // The plinth is a square of side 2.44 × radius around the platter, with its shadow
            // offset down and to the right.
            float half = 1.22f * radius;
            float left = cx - half, top = cy - half, right = cx + half, bottom = half + cy;
            float shadowX = .035f * radius, shadowY = .075f * radius;
            // plinth: shadow, body and outline
            tp.setStyle(Paint.Style.FILL);
            tp.setColor(0x90000000);
            float corner = .12f * radius;
            canvas.drawRoundRect(new RectF(left + shadowX, top + shadowY, shadowX + right, bottom + shadowY), corner, corner, tp);
            tp.setColor(frameColor);
            canvas.drawRoundRect(new RectF(left, top, right, bottom), corner, corner, tp);
            tp.setStyle(Paint.Style.STROKE);
            tp.setStrokeWidth(Math.max(1f, .013f * radius));
            tp.setColor(rimColor);
            canvas.drawRoundRect(new RectF(left, top, right, bottom), corner, corner, tp);
            // platter edge and glow ring
            tp.setStyle(Paint.Style.FILL);
            tp.setColor(silver ? 0xFF87949C : 0xFF73502F);
            canvas.drawCircle(cx, cy, 1.045f * radius, tp);
            tp.setColor(0xFF0A0C0F);
            canvas.drawCircle(cx, cy, 1.01f * radius, tp);
            tp.setStyle(Paint.Style.STROKE);
            tp.setStrokeWidth(Math.max(1f, .018f * radius));
            tp.setColor(rimColor);
            canvas.drawCircle(cx, cy, 1.025f * radius, tp);
            // Puts a 0–255 alpha derived from level into the top byte of glowColor's RGB.
            tp.setColor(Math.min(255, Math.round(90f * level + 35f)) << 24 | glowColor & 0xFFFFFF);
            tp.setStrokeWidth(Math.max(1f, .024f * radius));
            canvas.drawCircle(cx, cy, 1.075f * radius, tp);
            // rotating record with grooves and label
            tp.setStyle(Paint.Style.FILL);
            // Only the record, grooves, sheen and label turn; the matching restore comes before
            // the tonearm so the arm stays fixed.
            canvas.save();
            canvas.rotate(rotation, cx, cy);
            tp.setColor(0xFF050608);
            canvas.drawCircle(cx, cy, radius, tp);
            tp.setStyle(Paint.Style.STROKE);
            for (int i = 0; i < 13; i++) {
                float groove = (i * .041f + .44f) * radius;
                tp.setStrokeWidth(Math.max(.6f, .005f * radius));
                tp.setColor(i % 3 == 0 ? 0x307E8C91 : 0x195D666A);
                canvas.drawCircle(cx, cy, groove, tp);
            }
            tp.setStrokeWidth(Math.max(1f, .014f * radius));
            tp.setColor(silver ? 0x55BBD5E0 : 0x66C89A61);
            float sheen = .83f * radius;
            canvas.drawArc(new RectF(cx - sheen, cy - sheen, cx + sheen, sheen + cy), -77f, 33f, false, tp);
            tp.setStyle(Paint.Style.FILL);
            tp.setColor(0xFF131316);
            canvas.drawCircle(cx, cy, .385f * radius, tp);
            Bitmap artwork = artworkRenderer.artwork;
            if (artwork != null && !artwork.isRecycled()) {
                // artwork clipped to the round label
                canvas.save();
                path.reset();
                path.addCircle(cx, cy, .355f * radius, Path.Direction.CW);
                canvas.clipPath(path);
                tp.setColor(Color.WHITE);
                // The cover is scaled into a square whose half side equals the clip radius, so the
                // circle is inscribed and only the corners are cut off.
                float labelHalf = .71f * radius * .5f;
                canvas.drawBitmap(artwork, new Rect(0, 0, artwork.getWidth(), artwork.getHeight()),
                        new RectF(cx - labelHalf, cy - labelHalf, cx + labelHalf, labelHalf + cy), tp);
                canvas.restore();
            } else {
                tp.setColor(glowColor);
                tp.setTypeface(Typeface.DEFAULT_BOLD);
                tp.setTextAlign(Paint.Align.CENTER);
                tp.setTextSize(.36f * radius);
                // Without a usable cover a note glyph is drawn, its baseline lowered by .12 ×
                // radius so it sits near the centre.
                canvas.drawText("\u266a", cx, corner + cy, tp);
            }
            tp.setStyle(Paint.Style.STROKE);
            tp.setStrokeWidth(Math.max(1f, .015f * radius));
            tp.setColor(rimColor);
            canvas.drawCircle(cx, cy, .376f * radius, tp);
            tp.setStyle(Paint.Style.FILL);
            tp.setColor(silver ? 0xFFE8F1F4 : 0xFFE7C394);
            canvas.drawCircle(cx, cy, Math.max(2f, .033f * radius), tp);
            canvas.restore();
            // tonearm
            float pivotX = 1.02f * radius + cx;
            float pivotY = cy - .94f * radius;
            tp.setColor(0xFF08090B);
            canvas.drawCircle(pivotX, pivotY, .125f * radius, tp);
            tp.setColor(rimColor);
            canvas.drawCircle(pivotX, pivotY, .096f * radius, tp);
            tp.setStyle(Paint.Style.STROKE);
            tp.setStrokeCap(Paint.Cap.ROUND);
            tp.setStrokeJoin(Paint.Join.ROUND);
            tp.setStrokeWidth(Math.max(2f, .048f * radius));
            tp.setColor(silver ? 0xFFDAE2E4 : 0xFFD3B580);
            path.reset();
            path.moveTo(pivotX, pivotY);
            path.lineTo(.87f * radius + cx, cy - .45f * radius);
            path.lineTo(.5f * radius + cx, cy - .27f * radius);
            canvas.drawPath(path, tp);
            tp.setStyle(Paint.Style.FILL);
            tp.setColor(silver ? 0xFF37474F : 0xFF35241B);
            float headCorner = .025f * radius;
            canvas.drawRoundRect(new RectF(.39f * radius + cx, cy - .31f * radius, radius * .6f + cx, cy - .22f * radius), headCorner, headCorner, tp);
            tp.setColor(glowColor);
            canvas.drawCircle(cx - .98f * radius, .96f * radius + cy, Math.max(2f, radius * .026f), tp);
            // Turntable mode ignores effectsEnabled and never draws the mosaic, ring or particle
            // layers.
            scheduleNextFrame(config);
            return;
        }

        // Returning here also skips scheduleNextFrame, so the loop stays stopped until
        // setVisualSettings or another caller invalidates.
        if (!effectsEnabled) return;
        if (config.reflectEnabled && artworkDots.length > 0 && !isSimpleMode()) {
            // Mosaic cells per side: 72 on LOW or in power save, 128 on HIGH, 112 otherwise.
            int size = config.quality == ParticleQuality.LOW || isPowerSaveMode() ? 72 : config.quality == ParticleQuality.HIGH ? 128 : 112;
            if (particleBitmap == null || bitmapSize != size) {
                if (particleBitmap != null) {
                    particleBitmap.recycle();
                }
                bitmapSize = size;
                // Each cell is 6 px, so 112 cells make a 672×672 ARGB bitmap of about 1.8 MB; it
                // is drawn once and then only scaled onto the canvas.
                particleBitmap = Bitmap.createBitmap(size * 6, size * 6, Bitmap.Config.ARGB_8888);
                Canvas bitmapCanvas = new Canvas(particleBitmap);
                Paint sample = new Paint(Paint.ANTI_ALIAS_FLAG);
                for (int y = 0; y < size; y++) {
                    for (int x = 0; x < size; x++) {
                        // Maps the cell to the nearest lower of the 128 samples; with 72 cells,
                        // cell 71 reads sample 126.
                        int sx = Math.min(127, x * 128 / size);
                        int sy = Math.min(127, y * 128 / size);
                        sample.setColor(artworkDots[sy * 128 + sx].color);
                        // The alpha comes from config.speed and is baked into the bitmap, which is
                        // why setVisualSettings forces a rebuild when speed changes.
                        sample.setAlpha(Math.min(255, Math.round(236f * config.speed)));
                        // Each 4.2 px square starts .9 px into its 6 px cell, leaving gaps so the
                        // mosaic reads as separate dots.
                        float left = x * 6f + .9f, top = y * 6f + .9f;
                        bitmapCanvas.drawRect(left, top, left + 4.2f, top + 4.2f, sample);
                    }
                }
            }
            // beat is the drawn side of the mosaic and works out to config.smoothing × baseSize; a
            // 600 px short side with smoothing .85 gives 312 × .85 = 265.2 px.
            float baseSize = Math.min(width, height) * .52f;
            float cx = centerXRatio * width, cy = centerYRatio * height;
            float beat = ((playing ? config.amplitude * 0f : 0f) + 1f) * (config.smoothing * baseSize);
            float blurStrength = (config.artworkBlur && playing) ? config.alpha * 0f : 0f;
            // Pan is applied before the zoom scale about the centre, so pan distances stay in
            // screen pixels whatever the zoom.
            canvas.save(); canvas.translate(panX + (float)Math.sin(elapsedSeconds*1.9f)*beat*.018f*blurStrength, panY + (float)Math.cos(elapsedSeconds*1.3f)*beat*.014f*blurStrength); canvas.scale(zoom, zoom, cx, cy);
            // While playing, the mosaic sways slowly by up to .4 + .5 × intensity degrees either
            // way.
            float angle = playing ? (float) Math.sin(elapsedSeconds * .17f) * (.4f + config.intensity * .5f) + blurStrength*.8f : 0f;
            canvas.rotate(angle, cx, cy);
            Rect source = new Rect(0, 0, particleBitmap.getWidth(), particleBitmap.getHeight());
            RectF target = new RectF(cx - beat * .5f, cy - beat * .5f, cx + beat * .5f, cy + beat * .5f);
            paint.setColor(Color.WHITE);
            // The halo is drawn only when compact, slightly larger than the mosaic, with alpha 36
            // scaled by bloomStrength relative to .62, e.g. 75 at 1.3.
            paint.setAlpha(config.compact ? Math.min(255, Math.round((36f + (config.lyricSync ? 0f * config.amplitude : 0f)) * config.bloomStrength / .62f)) : 0);
            if (config.compact) {
                RectF halo = new RectF(target); halo.inset(-baseSize*.02f, -baseSize*.02f); canvas.drawBitmap(particleBitmap, source, halo, paint);
            }
            paint.setAlpha(255);
            canvas.drawBitmap(particleBitmap, source, target, paint);
            // Highlights every 59th sample, 278 of the 16384, or every 97th, 169 of them, on LOW.
            int step = config.quality == ParticleQuality.LOW ? 97 : 59;
            for (int i = 0; i < artworkDots.length; i += step) {
                ArtworkDot dot = artworkDots[i];
                float phase = elapsedSeconds * speedScale;
                float propagation = .42f + (dot.index % 7) * .035f;
                float theta = dot.index * .17f + propagation * phase;
                float wave = (float) Math.sin(theta) * beat * config.intensity * .045f;
                float baseX = MusicViewHelpers.lerp(dot.normX, .5f, beat, cx);
                float dy = dot.normY - .5f;
                float px = wave * dy * 2f + baseX;
                // dy spans -.5 to .5, so each highlight stays within the mosaic's height plus a
                // small wave offset.
                float py = (float) Math.cos(theta * .81f) * beat * config.intensity * .022f + (dy * beat + cy);
                paint.setColor(blendColor(dot.color, config.colorIndex, .12f));
                // The alpha is 30 × config.speed kept within 12–110.
                paint.setAlpha(Math.max(12, Math.min(110, Math.round((30f + (config.lyricSync ? 0f * config.amplitude : 0f)) * config.speed))));
                canvas.drawCircle(px, py, Math.max(1f, getDensity() * config.barHeight), paint);
            }
            canvas.restore();
        }
        if (config.skullEnabled) {
            // two rings of dots around the centre
            float r = Math.min(width, height) * .095f;
            float lcx = centerXRatio * width, lcy = centerYRatio * height;
            // Indices 0–37 form the inner ring and 38–75 repeat the same 38 angles on a smaller,
            // flatter ring shifted down by .72 × r.
            for (int i = 0; i < 76; i++) {
                float a = (float) (i * Math.PI * 2 / 38);
                boolean outer = i >= 38;
                float ring = outer ? r * .72f : r;
                float px = lcx + (float) Math.cos(a) * ring;
                float py = lcy + (float) Math.sin(a) * ring * (outer ? .55f : .92f) + (outer ? r*.72f : 0f);
                // The dot size swings ±16% with the clock, offset per dot by i.
                float pulse = 1f + (float) Math.sin(elapsedSeconds*speedScale+i)*.16f;
                paint.setColor(blendColor(config.colorIndex, Color.WHITE, .35f));
                paint.setAlpha(74);
                canvas.drawCircle(px, py, getDensity() * config.barHeight * pulse, paint);
            }
        }
        if (config.mirrored) {
            // Shows a fraction of the particles, at least one: 64 particles at density .58 show
            // round(37.12) = 37.
            int visible = Math.max(1, Math.min(particles.length, Math.round(particles.length * particleDensity)));
            for (int i = 0; i < visible; i++) {
                Particle node = particles[i];
                float phase = elapsedSeconds * speedScale;
                // travel loops over [0, 1) once every node.cycle seconds, starting at node.baseY.
                float travel = (phase / node.cycle + node.baseY) % 1f;
                // Smoothstep of travel, so each particle eases out at the bottom and into the top.
                float lift = travel * travel * (3f - 2f * travel);
                float sway = ((float) Math.sin(node.baseY * 6.28318f + phase * node.wobbleRate) * node.wobbleAmount + node.baseX) % 1f;
                // Java's % keeps the sign, so a negative sway is wrapped back into [0, 1).
                if (sway < 0f) sway += 1f;
                float px = sway * width;
                // The vertical position starts at 1.08 × height, below the bottom edge, and rises
                // past the top as lift reaches 1.
                float py = (1.08f - lift * (1.12f + config.intensity * .22f)) * height;
                float fade = (float) Math.sin(travel * Math.PI);
                float level = spectrum[i % spectrum.length];
                paint.setColor(blendColor(paletteColors[node.colorIndex], config.colorIndex, .24f));
                // fade is 0 at both ends of the trip and 1 halfway; with a level of 0 the alpha is
                // node.alpha × fade × config.speed, e.g. 50 at mid-trip for alpha 50 and speed 1.
                paint.setAlpha(Math.min(255, Math.round((.7f * level * config.amplitude + 1f) * (node.alpha * fade * config.speed))));
                // The radius grows from 75% to 100% of its base as fade rises, plus 40% per unit
                // of level.
                float sz = (level * .4f + (fade * .25f + .75f)) * (getDensity() * node.sizeScale * config.barHeight);
                canvas.drawCircle(px, py, sz, paint);
            }
        }

        scheduleNextFrame(config);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        // One particle per 6 dp of width, kept within 32–96: 720 px at density 2 gives 60, 1920 px
        // gives 96.
        int count = Math.max(32, Math.min(96, Math.round(w / getDensity() / 6f)));
        particles = new Particle[count];
        for (int i = 0; i < count; i++) {
            // deterministic pseudo-random values from a linear congruential step
            int v = i * 1103515245 + 12345;
            float x = ((v >>> 8) & 255) / 255f;
            float y = ((v >>> 16) & 255) / 255f;
            float jitter = ((v >>> 24) & 127) / 127f;
            // The int product wraps on overflow; i = 0 gives v = 12345, so baseX 48/255 ≈ .188,
            // baseY 0, cycle 9 s, size scale 1.5 and alpha 26, while across all i cycle spans 9–19
            // s, sway width .012–.048, size 1.5–4.9 and alpha 26–80.
            particles[i] = new Particle(x, y, 9f + jitter * 10f, .45f + x * .55f,
                    .012f + y * .036f, 1.5f + jitter * 3.4f, 26 + Math.round(y * 54f), i % 4);
        }
        elapsedSeconds = 0f;
        lastFrameTime = SystemClock.uptimeMillis();
    }

    /**
     * Returns false when touch, effects, the gestures setting or animations are off, so events
     * pass on unconsumed; otherwise every event is consumed.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        if (!touchEnabled || !effectsEnabled || !loadVisualSettings().gestures || areAnimationsReduced()) return false;
        // The scale detector sees every event so it can follow pinches across pointer changes.
        scaleDetector.onTouchEvent(e);
        switch (e.getActionMasked()) {
            // Consuming DOWN is what lets the view receive the following moves.
            case MotionEvent.ACTION_DOWN: lastTouchX=e.getX(); lastTouchY=e.getY(); return true;
            // Pans only with one finger outside a pinch, within a quarter of the view size each
            // way; the last position is updated in every case so the pan does not jump after a
            // pinch.
            case MotionEvent.ACTION_MOVE: if(e.getPointerCount()==1&&!scaleDetector.isInProgress()){panX=Math.max(-getWidth()*.25f,Math.min(getWidth()*.25f,panX+e.getX()-lastTouchX));panY=Math.max(-getHeight()*.25f,Math.min(getHeight()*.25f,panY+e.getY()-lastTouchY)); invalidate();} lastTouchX=e.getX(); lastTouchY=e.getY(); return true;
            // The finger that stays down becomes the one the next move is measured from.
            case MotionEvent.ACTION_POINTER_UP: int kept = e.getActionIndex() == 0 ? 1 : 0; lastTouchX=e.getX(kept); lastTouchY=e.getY(kept); return true;
            default: return true;
        }
    }

    /**
     * Credits elapsed time under the old state before switching, then resets the reference time;
     * the invalidate is needed because the frame loop stops while paused.
     */
    public void setPlaying(boolean value) {
        updateElapsed();
        playing = value;
        lastFrameTime = SystemClock.uptimeMillis();
        invalidate();
    }

    /**
     * Null, recycled or empty bitmaps are ignored and the previous cover stays in use.
     */
    public void setArtworkBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return;
        // Four sample points, one near each quadrant, give the four palette entries.
        float[][] samples = {{.23f,.22f},{.77f,.25f},{.28f,.76f},{.74f,.72f}};
        for (int i = 0; i < samples.length; i++) {
            int px = Math.min(bitmap.getWidth()-1, Math.max(0, Math.round((bitmap.getWidth()-1)*samples[i][0])));
            int py = Math.min(bitmap.getHeight()-1, Math.max(0, Math.round((bitmap.getHeight()-1)*samples[i][1])));
            int color = bitmap.getPixel(px, py);
            int red = Color.red(color), green = Color.green(color), blue = Color.blue(color);
            int brightest = Math.max(red, Math.max(green, blue));
            // Dark samples are scaled so their brightest channel reaches about 84, keeping the
            // hue: (20, 40, 10) becomes (42, 84, 21), and pure black stays black.
            if (brightest < 84) {
                float lift = 84f / Math.max(1, brightest);
                red = Math.min(255, Math.round(red * lift));
                green = Math.min(255, Math.round(green * lift));
                blue = Math.min(255, Math.round(blue * lift));
            }
            paletteColors[i] = Color.rgb(red, green, blue);
        }
        int cropSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Takes the centred square of the cover before scaling it to the 128×128 sample grid.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropSize) / 2, (bitmap.getHeight() - cropSize) / 2, cropSize, cropSize);
        Bitmap normalized = Bitmap.createScaledBitmap(cropped, 128, 128, true);
        int[] pixels = new int[128 * 128];
        normalized.getPixels(pixels, 0, 128, 0, 0, 128, 128);
        // The identity checks keep the caller's bitmap, or an intermediate that is the same
        // object, from being recycled while still in use.
        if (normalized != cropped) normalized.recycle();
        if (cropped != bitmap) cropped.recycle();
        ArtworkDot[] dots = new ArtworkDot[128 * 128];
        int index = 0;
        for (int y = 0; y < 128; y++) {
            for (int x = 0; x < 128; x++) {
                // Coordinates are cell centres in 0–1, so sample 0 sits at .5/128 on both axes.
                dots[index] = new ArtworkDot((x + .5f) / 128f, (y + .5f) / 128f, pixels[index], index);
                index++;
            }
        }
        artworkDots = dots;
        artworkRenderer.setArtwork(bitmap);
        // Forces the mosaic bitmap to be rebuilt from the new dots on the next frame.
        bitmapSize = 0;
        updateArtworkAlpha();
        invalidate();
    }

    /**
     * null clears the cache so the next loadVisualSettings rereads Hawk, while the copied fields
     * keep their previous values.
     */
    public void setVisualSettings(VisualizerConfig settings) {
        VisualizerConfig old = visualSettings;
        visualSettings = settings;
        if (settings != null) {
            effectsEnabled = settings.glowEnabled;
            // barWidth and barGap drive the visible particle fraction and the particle time scale.
            particleDensity = settings.barWidth;
            speedScale = settings.barGap;
        }
        // Quality changes the cell count and speed is baked into the cell alpha, so either change
        // forces a rebuild.
        if (old == null || settings == null || old.quality != settings.quality || old.speed != settings.speed) {
            bitmapSize = 0;
        }
        updateArtworkAlpha();
        invalidate();
    }

    /**
     * Held weakly so this view does not keep the image view alive; its alpha is set right away.
     */
    public void setArtworkSourceView(ImageView source) {
        artworkSource = new WeakReference<>(source);
        updateArtworkAlpha();
    }

    public void setTouchEnabled(boolean value) { touchEnabled = value; }

    /**
     * Per-particle constants from onSizeChanged: horizontal start, phase offset, seconds per trip,
     * sway rate and width, size factor, base alpha and palette index.
     */
    public static final class Particle {
        public final float baseX, baseY, cycle, wobbleRate, wobbleAmount, sizeScale; public final int alpha, colorIndex;
        public Particle(float baseX,float baseY,float cycle,float wobbleRate,float wobbleAmount,float sizeScale,int alpha,int colorIndex){this.baseX=baseX;this.baseY=baseY;this.cycle=cycle;this.wobbleRate=wobbleRate;this.wobbleAmount=wobbleAmount;this.sizeScale=sizeScale;this.alpha=alpha;this.colorIndex=colorIndex;}
    }

    /**
     * One cover sample: cell centre in 0–1 coordinates, colour, and its row-major index, which
     * also staggers the highlight wave phase.
     */
    public static final class ArtworkDot {
        public final float normX, normY; public final int color, index;
        public ArtworkDot(float normX,float normY,int color,int index){this.normX=normX;this.normY=normY;this.color=color;this.index=index;}
    }
}
