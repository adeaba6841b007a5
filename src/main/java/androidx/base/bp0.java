package androidx.base;

/**
 * A media server item as ConfirmListener holds it; nothing reads it.
 */
public final class bp0 {
}
