/*
 * Wraps a view's original background in a Drawable that draws a GlassRenderer result clipped to a
 * rounded rectangle, with an optional fill gradient and a stroke, on hardware-accelerated
 * canvases, and otherwise draws the wrapped background. The drawable also listens for attach state
 * and pre-draw: attaching registers the pre-draw hook, detaching releases the hook and the
 * renderer, and each eligible pre-draw pass rechecks the style tag, reinstalls itself if the
 * background was replaced, creates the renderer lazily and calls sampleBackdrop. Bounds changes
 * write corner radius, rim width, clip path and shaders into the shared GlassParams, and state
 * changes recompute the tint through updateParams. A RuntimeException while sampling sets
 * renderFailed, which blocks later pre-draw registration and keeps draw on the fallback path.
 */
package com.github.tvbox.osc.ui.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.RequiresApi;
import androidx.base.GlassParams;
import androidx.base.GlassRenderer;
import androidx.base.ThemeUtils;

import com.boxplayer.R;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;

@RequiresApi(Build.VERSION_CODES.TIRAMISU)
public final class LiquidGlassDrawable extends Drawable implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
    /**
     * rootView is handed to GlassRenderer, and it must be attached and have a nonzero size before
     * any pre-draw pass samples.
     */
    public final View hostView;
    public final View rootView;
    public final LiquidGlass.GlassStyle style;
    /**
     * True when the host's activity is a DirectPlayActivity; it forces lightMode, and it makes
     * draw show only the wrapped content while focused or pressed.
     */
    public final boolean directPlay;
    public final float density;
    public final boolean lightMode;
    /**
     * The same instance is passed to the GlassRenderer constructor, and this drawable keeps
     * writing into it from onBoundsChange and updateParams.
     */
    public final GlassParams glassParams = new GlassParams();
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF boundsF = new RectF();
    public final android.graphics.Rect visibleRect = new android.graphics.Rect();
    public final Path clipPath = new Path();
    /**
     * Assigned only through unwrap, so it is never a LiquidGlassDrawable; it is null when there
     * was no background or the nesting was too deep.
     */
    public Drawable wrappedDrawable;
    public ViewTreeObserver preDrawObserver;
    public GlassRenderer glassRenderer;
    public LinearGradient sheenShader;
    public boolean focused;
    public boolean pressed;
    public boolean selected;
    /**
     * Set by release and cleared by registerPreDraw; onPreDraw does nothing while it is set.
     */
    public boolean released;
    /**
     * Nothing in this class clears this flag, so after one failure the drawable stays on the
     * fallback drawing path.
     */
    public boolean renderFailed;
    /**
     * Stored by setAlpha and applied only to the fill and stroke paints, not to the renderer
     * output or the wrapped content.
     */
    public int alpha = 255;

    public LiquidGlassDrawable(View hostView, View rootView, LiquidGlass.GlassStyle style, Drawable background) {
        this.hostView = hostView;
        this.rootView = rootView;
        this.style = style;
        this.wrappedDrawable = unwrap(background);
        this.directPlay = LiquidGlassHelper.getActivity(hostView.getContext()) instanceof DirectPlayActivity;
        this.density = hostView.getResources().getDisplayMetrics().density;
        // True for NAVIGATION and TV_PRIMARY, inside DirectPlayActivity, or when ThemeUtils.isDark
        // returns true; it selects tint values in updateParams and the sheen colors in
        // onBoundsChange.
        this.lightMode = style == LiquidGlass.GlassStyle.NAVIGATION
                || style == LiquidGlass.GlassStyle.TV_PRIMARY
                || directPlay
                || ThemeUtils.isDark(hostView.getContext());
        // Covers PRIMARY and TV_PRIMARY for the optical settings, while updateParams treats only
        // PRIMARY as primary for its tint.
        boolean primaryLike = style == LiquidGlass.GlassStyle.PRIMARY || style == LiquidGlass.GlassStyle.TV_PRIMARY;
        // Left at zero until onBoundsChange knows the height and corner radius.
        glassParams.rimWidth = 0f;
        // These values are scaled by density, so they are in pixels. For example, a primary style
        // at density 2 gives refractionDepth = -14 * 2 = -28 and blurRadius = 8 * 2 = 16.
        glassParams.refractionDepth = (primaryLike ? -14 : -18) * density;
        glassParams.sampleOffsetX = 0f;
        glassParams.sampleOffsetY = 0f;
        glassParams.saturation = primaryLike ? 1.1f : 1.04f;
        // DOCK gets a 3dp blur and every other non-primary style gets 4dp, so at density 2 that is
        // 6px against 8px.
        glassParams.blurRadius = (primaryLike ? 8f : style == LiquidGlass.GlassStyle.DOCK ? 3f : 4f) * density;
        glassParams.highlightAlpha = primaryLike ? 0.16f : 0.12f;
        // Sets the tint before any bounds or state change arrives.
        updateParams();
    }

    /**
     * Restores the original background and detaches the drawable; padding is saved first because
     * setBackground can replace the view's padding with the new drawable's padding.
     */
    public static void unbind(View view) {
        Drawable current = view.getBackground();
        if (!(current instanceof LiquidGlassDrawable)) return;
        LiquidGlassDrawable drawable = (LiquidGlassDrawable) current;
        drawable.release();
        view.removeOnAttachStateChangeListener(drawable);
        int left = view.getPaddingLeft(), top = view.getPaddingTop();
        int right = view.getPaddingRight(), bottom = view.getPaddingBottom();
        view.setBackground(unwrap(drawable.wrappedDrawable));
        view.setPadding(left, top, right, bottom);
    }

    // Unwraps nested glass drawables, giving up after eight levels.
    public static Drawable unwrap(Drawable drawable) {
        int guard = 0;
        // A chain longer than eight glass drawables yields null, so the caller gets no background
        // rather than another glass layer.
        while (drawable instanceof LiquidGlassDrawable && guard++ < 8) {
            drawable = ((LiquidGlassDrawable) drawable).wrappedDrawable;
        }
        return drawable instanceof LiquidGlassDrawable ? null : drawable;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        registerPreDraw();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        release();
    }

    public void registerPreDraw() {
        // Does nothing if already registered or after a render failure; the observer is kept so
        // release removes the listener from the same observer it was added to.
        if (preDrawObserver != null || renderFailed) return;
        released = false;
        preDrawObserver = hostView.getViewTreeObserver();
        preDrawObserver.addOnPreDrawListener(this);
    }

    public void release() {
        released = true;
        // A ViewTreeObserver that is no longer alive throws when listeners are removed from it,
        // hence the isAlive check.
        if (preDrawObserver != null && preDrawObserver.isAlive()) preDrawObserver.removeOnPreDrawListener(this);
        preDrawObserver = null;
        // Discarding the renderer makes the next eligible pre-draw pass build a fresh one.
        if (glassRenderer != null) glassRenderer.discard();
        glassRenderer = null;
    }

    @Override
    public boolean onPreDraw() {
        // Every exit returns true, so this listener never cancels a draw.
        if (released) return true;
        // A FALSE style tag turns glass off: if this drawable is still the background, unbind
        // restores the original; otherwise only this drawable's listeners are removed.
        if (Boolean.FALSE.equals(hostView.getTag(R.id.liquid_glass_style))) {
            if (hostView.getBackground() == this) unbind(hostView);
            else {
                release();
                hostView.removeOnAttachStateChangeListener(this);
            }
            return true;
        }
        // Someone replaced the background. Another glass drawable or a missing style tag makes
        // this one retire; otherwise it adopts the new background as its content and reinstalls
        // itself, keeping the view's padding.
        if (hostView.getBackground() != this) {
            if (hostView.getBackground() instanceof LiquidGlassDrawable) {
                release();
                hostView.removeOnAttachStateChangeListener(this);
                return true;
            }
            Object tag = hostView.getTag(R.id.liquid_glass_style);
            if (!(tag instanceof LiquidGlass.GlassStyle)) {
                release();
                hostView.removeOnAttachStateChangeListener(this);
                return true;
            }
            wrappedDrawable = unwrap(hostView.getBackground());
            Drawable content = getContentDrawable();
            if (content != null) {
                content.setBounds(getBounds());
                content.setState(hostView.getDrawableState());
            }
            int left = hostView.getPaddingLeft(), top = hostView.getPaddingTop();
            int right = hostView.getPaddingRight(), bottom = hostView.getPaddingBottom();
            hostView.setBackground(this);
            hostView.setPadding(left, top, right, bottom);
            // Recomputed because the ACCENT tint reads its color from the newly adopted content.
            updateParams();
        }
        // Skips sampling while the view is hidden, fully offscreen, software-rendered, or while
        // the root is detached or has zero size.
        if (!hostView.isShown() || !rootView.isAttachedToWindow()
                || !hostView.getGlobalVisibleRect(visibleRect)
                || !hostView.isHardwareAccelerated()
                || rootView.getWidth() <= 0 || rootView.getHeight() <= 0) {
            return true;
        }
        try {
            // A size mismatch calls setBounds, which runs onBoundsChange and resizes any existing
            // renderer.
            if (getBounds().width() != hostView.getWidth() || getBounds().height() != hostView.getHeight()) {
                setBounds(0, 0, hostView.getWidth(), hostView.getHeight());
            }
            // The renderer is created on the first eligible pass and sized to the view, and the
            // invalidate makes the next draw take the glass path.
            if (glassRenderer == null) {
                glassRenderer = new GlassRenderer(hostView, rootView, glassParams);
                glassRenderer.resize(hostView.getWidth(), hostView.getHeight());
                hostView.invalidate();
            }
            glassRenderer.sampleBackdrop();
        } catch (RuntimeException e) {
            renderFailed = true;
            release();
            hostView.invalidate();
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable content = getContentDrawable();
        if (directPlay && (focused || pressed) && content != null) {
            content.draw(canvas);
            return;
        }
        if (glassRenderer != null && !renderFailed && canvas.isHardwareAccelerated()) {
            int save = canvas.save();
            // The clip confines the renderer output and the primary fill to the rounded shape
            // computed in onBoundsChange.
            canvas.clipPath(clipPath);
            glassRenderer.draw(canvas);
            boolean primary = style == LiquidGlass.GlassStyle.PRIMARY
                    || style == LiquidGlass.GlassStyle.TV_PRIMARY;
            // Here primary includes TV_PRIMARY, so both styles get the fill gradient.
            if (primary) {
                fillPaint.setAlpha(alpha);
                canvas.drawRoundRect(boundsF, glassParams.cornerRadius, glassParams.cornerRadius, fillPaint);
            }
            canvas.restoreToCount(save);
            boolean fieldOrControl = style == LiquidGlass.GlassStyle.FIELD
                    || style == LiquidGlass.GlassStyle.CONTROL;
            // FIELD and CONTROL draw a stroke only while focused; every other style always draws
            // one.
            if (!fieldOrControl || focused) {
                strokePaint.setStyle(Paint.Style.STROKE);
                // At density 2 this gives 4px when focused, 0.9px for primary styles and 1.5px for
                // the rest.
                strokePaint.setStrokeWidth((focused ? 2.0f : primary ? 0.45f : 0.75f) * density);
                strokePaint.setShader(focused ? null : sheenShader);
                // Unfocused primary strokes use 55% of alpha, so alpha 255 gives round(140.25) =
                // 140.
                strokePaint.setAlpha(primary && !focused ? Math.round(alpha * 0.55f) : alpha);
                if (focused) {
                    strokePaint.setShader(null);
                    strokePaint.setColor(ThemeUtils.getAccentColor(hostView.getContext()));
                }
                // Insetting by half the stroke width keeps the whole stroke inside the bounds, so
                // a 4px stroke is inset 2px on each side.
                float inset = strokePaint.getStrokeWidth() / 2f;
                save = canvas.save();
                canvas.clipPath(clipPath);
                canvas.drawRoundRect(boundsF.left + inset, boundsF.top + inset,
                        boundsF.right - inset, boundsF.bottom - inset,
                        glassParams.cornerRadius, glassParams.cornerRadius, strokePaint);
                canvas.restoreToCount(save);
            }
            // Returning here means the wrapped content is not drawn under the glass.
            return;
        }
        if (content != null) content.draw(canvas);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        boundsF.set(bounds);
        glassParams.width = bounds.width();
        glassParams.height = bounds.height();
        float radius;
        if (style == LiquidGlass.GlassStyle.CARD) radius = 18f * density;
        else if (style == LiquidGlass.GlassStyle.PANEL) radius = 24f * density;
        else if (style == LiquidGlass.GlassStyle.FIELD) radius = 12f * density;
        else if (style == LiquidGlass.GlassStyle.CONTROL || style == LiquidGlass.GlassStyle.PRIMARY) radius = 15f * density;
        else radius = bounds.height() / 2f;
        Drawable content = getContentDrawable();
        if (content != null) {
            // The content gets its bounds before getOutline, because its outline depends on them.
            content.setBounds(bounds);
            Outline outline = new Outline();
            content.getOutline(outline);
            if (outline.getRadius() > 0f) radius = outline.getRadius();
        }
        // CAPSULE uses half the shorter side, and the others are capped at half the height, so a
        // CARD at density 2 that is 30px tall gets min(36, 15) = 15.
        glassParams.cornerRadius = style == LiquidGlass.GlassStyle.CAPSULE
                ? Math.min(bounds.width(), bounds.height()) / 2f
                : Math.min(radius, bounds.height() / 2f);
        // The rim width is capped at 12dp, at 32% of the height, and at half the corner radius. With height
        // 40px, density 2 and corner radius 20, this gives min(24, 12.8) = 12.8, then min(12.8, 10) = 10.
        glassParams.rimWidth = Math.min(12f * density, bounds.height() * 0.32f);
        glassParams.rimWidth = Math.min(glassParams.rimWidth, glassParams.cornerRadius * 0.5f);
        clipPath.reset();
        clipPath.addRoundRect(boundsF, glassParams.cornerRadius, glassParams.cornerRadius, Path.Direction.CW);
        // Both gradients run diagonally from the top-left to the bottom-right in bounds
        // coordinates, so they are rebuilt on every bounds change.
        fillPaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.bottom,
                new int[]{0x28ffffff, 0x05ffffff, 0, 0x0c9abbea}, new float[]{0f, .23f, .62f, 1f},
                Shader.TileMode.CLAMP));
        sheenShader = new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.bottom,
                lightMode ? new int[]{0x99ffffff, 0x29ffffff, 0x1f000000, 0x6bffffff}
                        : new int[]{0xd9ffffff, 0x29ffffff, 0x2e000000, 0x6bffffff},
                new float[]{0f, .38f, .7f, 1f}, Shader.TileMode.CLAMP);
        if (content != null) content.setBounds(bounds);
        // An empty bounds is never passed to the renderer.
        if (glassRenderer != null && !bounds.isEmpty()) glassRenderer.resize(bounds.width(), bounds.height());
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public boolean onStateChange(int[] state) {
        focused = hasState(state, android.R.attr.state_focused);
        pressed = hasState(state, android.R.attr.state_pressed);
        selected = hasState(state, android.R.attr.state_selected);
        Drawable content = getContentDrawable();
        if (content != null) content.setState(state);
        updateParams();
        invalidateSelf();
        return true;
    }

    public boolean hasState(int[] state, int needle) {
        for (int item : state) if (item == needle) return true;
        return false;
    }

    @Override
    public int getIntrinsicWidth() {
        Drawable content = getContentDrawable();
        return content == null ? -1 : content.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        Drawable content = getContentDrawable();
        return content == null ? -1 : content.getIntrinsicHeight();
    }

    @Override
    public int getMinimumWidth() {
        Drawable content = getContentDrawable();
        return content == null ? 0 : content.getMinimumWidth();
    }

    @Override
    public int getMinimumHeight() {
        Drawable content = getContentDrawable();
        return content == null ? 0 : content.getMinimumHeight();
    }

    @Override
    public boolean getPadding(Rect padding) {
        Drawable content = getContentDrawable();
        return content != null && content.getPadding(padding);
    }

    @Override
    public void getOutline(Outline outline) {
        outline.setRoundRect(getBounds(), glassParams.cornerRadius);
    }

    public Drawable getContentDrawable() {
        Drawable content = unwrap(wrappedDrawable);
        return content == this ? null : content;
    }

    public void updateParams() {
        // Sets a base tint and then applies style overrides in order, with later blocks winning;
        // the pressed or focused boost and the selected override come last. A focused CARD that is
        // not in lightMode ends at 0.15 + 0.12 = 0.27.
        boolean primary = style == LiquidGlass.GlassStyle.PRIMARY;
        boolean dock = style == LiquidGlass.GlassStyle.DOCK;
        glassParams.tintRed = primary ? 1f : lightMode ? .92f : .96f;
        glassParams.tintGreen = primary ? 1f : lightMode ? .95f : .97f;
        glassParams.tintBlue = 1f;
        // Base tint alpha is 0.32 or 0.34 for PRIMARY, 0.12 for DOCK or in lightMode, and 0.3
        // otherwise.
        glassParams.tintAlpha = primary ? (lightMode ? .32f : .34f) : (dock || lightMode ? .12f : .3f);
        if (primary && lightMode) {
            glassParams.tintRed = .08f;
            glassParams.tintGreen = .09f;
            glassParams.tintBlue = .12f;
        }
        if (style == LiquidGlass.GlassStyle.NAVIGATION || style == LiquidGlass.GlassStyle.TV_PRIMARY) {
            glassParams.tintRed = .035f;
            glassParams.tintGreen = .035f;
            glassParams.tintBlue = .05f;
            glassParams.tintAlpha = style == LiquidGlass.GlassStyle.NAVIGATION ? .28f : .22f;
        }
        if (style == LiquidGlass.GlassStyle.CAPSULE) {
            glassParams.tintRed = lightMode ? .92f : .65f;
            glassParams.tintGreen = lightMode ? .95f : .7f;
            glassParams.tintBlue = lightMode ? 1f : .78f;
            glassParams.tintAlpha = lightMode ? .14f : .16f;
        }
        if (style == LiquidGlass.GlassStyle.CARD || style == LiquidGlass.GlassStyle.FIELD) {
            glassParams.tintRed = lightMode ? .92f : .65f;
            glassParams.tintGreen = lightMode ? .95f : .68f;
            glassParams.tintBlue = lightMode ? 1f : .74f;
            glassParams.tintAlpha = lightMode ? .07f : .15f;
        }
        if (style == LiquidGlass.GlassStyle.PANEL) {
            glassParams.tintRed = lightMode ? .08f : .96f;
            glassParams.tintGreen = lightMode ? .085f : .97f;
            glassParams.tintBlue = lightMode ? .095f : 1f;
            glassParams.tintAlpha = lightMode ? .42f : .5f;
        }
        if (style == LiquidGlass.GlassStyle.ACCENT) {
            // ACCENT takes its color from the view's background tint first, then from a
            // GradientDrawable's color list, then from ThemeUtils.getAccentColor. Channels are scaled to 0..1, so a red
            // of 255 gives 1.0.
            android.content.res.ColorStateList bg = hostView.getBackgroundTintList();
            Drawable content = getContentDrawable();
            // getCurrent resolves container drawables such as state lists to the drawable showing
            // for the current state.
            if (content != null) content = content.getCurrent();
            if (bg == null && content instanceof android.graphics.drawable.GradientDrawable) {
                bg = ((android.graphics.drawable.GradientDrawable) content).getColor();
            }
            int color = bg == null ? ThemeUtils.getAccentColor(hostView.getContext())
                    : bg.getColorForState(getState(), bg.getDefaultColor());
            glassParams.tintRed = android.graphics.Color.red(color) / 255f;
            glassParams.tintGreen = android.graphics.Color.green(color) / 255f;
            glassParams.tintBlue = android.graphics.Color.blue(color) / 255f;
            glassParams.tintAlpha = .84f;
        }
        // Pressed or focused raises the tint alpha by 0.12, capped at 0.9. So 0.3 becomes 0.42 and 0.84 becomes
        // 0.9.
        if (pressed || focused) glassParams.tintAlpha = Math.min(.9f, glassParams.tintAlpha + .12f);
        // Selected replaces the color and tint alpha, including any pressed or focused boost.
        if (selected && !primary && style != LiquidGlass.GlassStyle.ACCENT) {
            int color = ThemeUtils.getAccentColor(hostView.getContext());
            glassParams.tintRed = android.graphics.Color.red(color) / 255f;
            glassParams.tintGreen = android.graphics.Color.green(color) / 255f;
            glassParams.tintBlue = android.graphics.Color.blue(color) / 255f;
            glassParams.tintAlpha = .22f;
        }
    }
}
