/*
 * A Cache that keeps nothing: load never notifies the listener, getFile always returns null, and
 * clear does nothing.
 */
package androidx.base;

import java.io.File;

/**
 * Cache implementation that stores nothing.
 */
public final class EmptyCache implements Cache {
  @Override
  public final void load(CacheKey cacheKey, Cache.Listener listener) {
  }

  @Override
  public final File getFile(CacheKey cacheKey) {
    return null;
  }

  @Override
  public final void clear() {
  }
}
