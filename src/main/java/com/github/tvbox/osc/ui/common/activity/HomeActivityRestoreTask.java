/*
 * Runnable that reloads the home list for the activity reached through the callback's outer chain,
 * then refreshes that activity.
 */
package com.github.tvbox.osc.ui.common.activity;

public final class HomeActivityRestoreTask implements Runnable {
    public final HomeActivity.LoadListener.ResultHandler.Callback owner;
    public HomeActivityRestoreTask(HomeActivity.LoadListener.ResultHandler.Callback callback) {
        owner = callback;
    }
    
    @Override
    public final void run() {
        // Reload comes before refresh, so refresh works on the reloaded list.
        HomeActivity.reloadList(owner.outer.outer.activity);
        owner.outer.outer.activity.refresh();
    }
}
