package androidx.base;

import android.media.MediaRouter;

/**
 * Runs the given task whenever a media route is added, removed or selected.
 */
public final class RouteChangeCallback extends MediaRouter.SimpleCallback {
  /**
   * A null task is accepted here but fails with NullPointerException at the first route event.
   */
  public final Runnable callback;

  public RouteChangeCallback(Runnable task) {
    this.callback = task;
  }

  @Override
  public final void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
    // Only add, remove and select events trigger the task. Other route changes, including
    // unselect, do not.
    this.callback.run();
  }

  @Override
  public final void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
    this.callback.run();
  }

  @Override
  public final void onRouteSelected(MediaRouter router, int i, MediaRouter.RouteInfo info) {
    this.callback.run();
  }
}
