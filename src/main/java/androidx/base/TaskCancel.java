package androidx.base;

/**
 * Holder of the cancel hook that CancellableFutureTask runs before cancelling.
 */
public final class TaskCancel {

    /** Undoes what a task started, e.g. aborts its request. */
    public interface Hook {
        void cancel();
    }
}
