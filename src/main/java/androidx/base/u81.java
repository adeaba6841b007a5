package androidx.base;

/**
 * Holder of the listener type a confirm dialog runs (ConfirmListener implements it).
 */
public final class u81 {
    public interface l extends Runnable {
    }
}
