package androidx.base;

/**
 * Holder of the listener type a confirm dialog runs (ConfirmListener implements it).
 */
public final class ConfirmDialog {
    public interface Listener extends Runnable {
    }
}
