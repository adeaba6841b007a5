package androidx.base;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RecordingCanvas;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;

import androidx.annotation.RequiresApi;

/**
 * Glass renderer: records the part of the backdrop that lies behind the host into a RenderNode,
 * blurs and saturates it, and draws it under a tint and a soft highlight. Needs a hardware canvas.
 */
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
public final class GlassRenderer {
    public final View host;
    public final View backdrop;
    public final GlassParams params;
    public final RenderNode node = new RenderNode("liquid-glass");
    public final Paint tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int[] hostLocation = new int[2];
    public final int[] backdropLocation = new int[2];

    public GlassRenderer(View host, View backdrop, GlassParams params) {
        this.host = host;
        this.backdrop = backdrop;
        this.params = params;
    }

    /** Resize to the host's size. */
    public void resize(int width, int height) {
        params.width = width;
        params.height = height;
        node.setPosition(0, 0, width, height);
    }

    /** Samples the backdrop again, lined up with the host on screen. */
    public void sampleBackdrop() {
        int width = (int) params.width;
        int height = (int) params.height;
        if (width <= 0 || height <= 0) return;
        host.getLocationOnScreen(hostLocation);
        backdrop.getLocationOnScreen(backdropLocation);
        RecordingCanvas canvas = node.beginRecording(width, height);
        try {
            canvas.translate(backdropLocation[0] - hostLocation[0] - params.sampleOffsetX,
                    backdropLocation[1] - hostLocation[1] - params.sampleOffsetY);
            backdrop.draw(canvas);
        } finally {
            node.endRecording();
        }
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(params.saturation);
        RenderEffect effect = RenderEffect.createColorFilterEffect(new ColorMatrixColorFilter(saturation));
        if (params.blurRadius > 0) {
            effect = RenderEffect.createChainEffect(effect,
                    RenderEffect.createBlurEffect(params.blurRadius, params.blurRadius, Shader.TileMode.CLAMP));
        }
        // The host's display list holds the node itself, so the new content shows without
        // invalidating the host (which would re-sample every frame).
        node.setRenderEffect(effect);
    }

    /** Draws the sampled backdrop, then the tint and the highlight over the top half. */
    public void draw(Canvas canvas) {
        if (!node.hasDisplayList()) return;
        canvas.drawRenderNode(node);
        tintPaint.setColor(android.graphics.Color.argb(params.tintAlpha, params.tintRed, params.tintGreen, params.tintBlue));
        canvas.drawRoundRect(0, 0, params.width, params.height, params.cornerRadius, params.cornerRadius, tintPaint);
        if (params.highlightAlpha > 0) {
            tintPaint.setColor(android.graphics.Color.argb(params.highlightAlpha, 1f, 1f, 1f));
            canvas.drawRoundRect(0, 0, params.width, params.height / 2f, params.cornerRadius, params.cornerRadius, tintPaint);
        }
    }

    /** Drops the recorded backdrop. */
    public void discard() {
        node.discardDisplayList();
    }
}
