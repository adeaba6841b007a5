package androidx.base;

/**
 * Element type of the lists BaListTypeToken reads with Gson; no code reads its fields.
 */
public class ba {
}
