package androidx.base;

/**
 * Holder of a listener type that declares nothing (ConfirmListener implements it).
 */
public final class u81 {
    public interface l {
    }
}
