package androidx.base;

/**
 * A media server source as ConfirmListener holds it; nothing reads it.
 */
public final class zp0 {
}
