/*
 * Answers the queue buttons' settings queries for a DirectPlayActivity: auto-continue and
 * crossfade are read from stored Hawk flags, while shuffle and repeat come from the host's current
 * state.
 */
package com.github.tvbox.osc.ui.common.activity;

import com.github.tvbox.osc.ui.common.MusicQueueButtons;
import com.orhanobut.hawk.Hawk;

public final class MusicQueueCallback implements MusicQueueButtons.QueueSettings {
    public final DirectPlayActivity host;

    public MusicQueueCallback(DirectPlayActivity host) {
        this.host = host;
    }

    @Override
    public boolean isAutoContinueEnabled() {
        // Both Hawk flags read false until they are stored.
        return Hawk.get("music.automaticContinuation", false);
    }

    @Override
    public boolean isCrossfadeEnabled() {
        return Hawk.get("music.crossfade3Seconds", false);
    }

    @Override
    public boolean isShuffleEnabled() {
        // Shuffle counts as on whenever the host holds a non-null pendingItems list, even an empty
        // one.
        return host.pendingItems != null;
    }

    @Override
    public String getRepeatMode() {
        return host.getPlayOrder();
    }

    @Override
    public void toggleOption(String key) {
        // The option is applied through the host's applyPlayOption rather than stored here.
        DirectPlayActivity.applyPlayOption(host, key);
    }
}
