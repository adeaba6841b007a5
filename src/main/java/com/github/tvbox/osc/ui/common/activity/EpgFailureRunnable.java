/*
 * Runs on the activity's handler when the EPG call fails or its body can't be read, reporting
 * through LivePlayActivity.onEpgRequestFailed.
 */
package com.github.tvbox.osc.ui.common.activity;

public final class EpgFailureRunnable implements Runnable {
    public final EpgRequestCallback owner;

    public EpgFailureRunnable(EpgRequestCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        LivePlayActivity.onEpgRequestFailed(owner.activity, owner.date, owner.tagName, owner.channelName, owner.channelKey, owner.programs, owner.formatter, owner.mode);
    }
}
