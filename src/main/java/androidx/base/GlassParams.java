package androidx.base;

/**
 * The glass renderer's parameters, in pixels where they are sizes. GlassRenderer reads the size (b, c),
 * corner radius (d), blur radius (j), saturation (i), tint (l, m, n as 0..1 RGB, k its alpha),
 * highlight (a) and sample offset (g, h); rim width (e) and refraction depth (f) are kept for
 * the drawable's own use.
 */
public final class GlassParams {
    public float a;
    public float b;
    public float c;
    public float d;
    public float e;
    public float f;
    public float g;
    public float h;
    public float i;
    public float j;
    public float k;
    public float l;
    public float m;
    public float n;
}
