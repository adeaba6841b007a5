package androidx.base;

/**
 * Holder of q, the element type of the lists PpListTypeToken reads with Gson.
 */
public final class pp0 {

    /** No code reads its fields. */
    public static class q {
    }
}
