package androidx.base;

import java.io.File;

/**
 * A file cache looked up by key.
 */
public interface Cache {

    void load(CacheKey cacheKey, Listener listener);

    File getFile(CacheKey cacheKey);

    void clear();

    /** Told when a load finishes. */
    interface Listener {
    }
}
