/*
 * Runs on the activity's handler after a non-200 EPG response, passing the stored request fields
 * to LivePlayActivity.onEpgRequestFailed.
 */
package com.github.tvbox.osc.ui.common.activity;

public final class EpgErrorRunnable implements Runnable {
    public final EpgRequestCallback owner;

    public EpgErrorRunnable(EpgRequestCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        LivePlayActivity.onEpgRequestFailed(owner.activity, owner.date, owner.tagName, owner.channelName, owner.channelKey, owner.programs, owner.formatter, owner.mode);
    }
}
