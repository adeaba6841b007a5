package androidx.base;

/**
 * Identifies an entry of a Cache.
 */
public class CacheKey {
}
