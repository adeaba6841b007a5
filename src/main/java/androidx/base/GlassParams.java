package androidx.base;

/**
 * The glass renderer's parameters, in pixels where they are sizes; the tint channels and alphas run
 * 0..1. GlassRenderer reads all but the rim width and refraction depth, which are kept for the
 * drawable's own use.
 */
public final class GlassParams {
    public float highlightAlpha;
    public float width;
    public float height;
    public float cornerRadius;
    public float rimWidth;
    public float refractionDepth;
    public float sampleOffsetX;
    public float sampleOffsetY;
    public float saturation;
    public float blurRadius;
    public float tintAlpha;
    public float tintRed;
    public float tintGreen;
    public float tintBlue;
}
