/*
 * Runs one round of a quick-connect poll. It checks that the request is still current, counts the
 * attempt, and starts a background thread with a FetchTask that carries this task and all the
 * request data. After 200 rounds it clears the running flag and reports failure through
 * showQuickConnectFailed. The one-element array is shared with the creator, so clearing it
 * anywhere stops later rounds.
 */
package com.github.tvbox.osc.ui.common.activity;

import androidx.base.FetchTask;
import androidx.base.PageState;
import androidx.base.ResultLoader;

public final class PollingTask implements Runnable {
    public final MediaCenterActivity activity;
    public final boolean[] runningFlag;
    public final int requestId;
    public final String path;
    public final String title;
    public final MediaCenterActivity.DetailItem item;
    public final PageState pageState;
    public final ResultLoader loader;
    public final ResultLoader.Callback loaderCallback;
    /**
     * The count persists across run calls on the same instance, so it counts rounds for one
     * request.
     */
    public int attempts;
    public PollingTask(MediaCenterActivity mediaCenterActivity, boolean[] running, int request, String itemPath, String itemTitle, MediaCenterActivity.DetailItem detailItem, PageState pageState, ResultLoader resultLoader, ResultLoader.Callback callback) {
        activity = mediaCenterActivity;
        runningFlag = running;
        requestId = request;
        path = itemPath;
        title = itemTitle;
        item = detailItem;
        this.pageState = pageState;
        loader = resultLoader;
        loaderCallback = callback;
    }

    @Override
    public final void run() {
        // Stops quietly once the shared flag is cleared or quickConnectRequest no longer matches this
        // request, so a stale poll never reports.
        if (!runningFlag[0] || requestId != activity.quickConnectRequest) {
            return;
        }
        attempts = attempts + 1;
        // The 201st call is the first to fail. Clearing the flag before reporting makes any round
        // still queued return at the top check.
        if (attempts > 200) {
            runningFlag[0] = false;
            activity.showQuickConnectFailed(path, title, item, pageState, requestId);
            return;
        }
        new Thread(new FetchTask(this, loader, title, loaderCallback, runningFlag, requestId, item, path, pageState, 3)).start();
    }
}
