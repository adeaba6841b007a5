package com.github.tvbox.osc.ui.common.activity;

import androidx.base.bp0;
import androidx.base.u81;
import androidx.base.zp0;

/**
 * Holds the activity, server source and item together for a u81.l callback and declares no methods
 * itself.
 */
public final class ConfirmListener implements u81.l {
    public final MediaCenterActivity activity;
    public final zp0 serverSource;
    public final bp0 item;

    public ConfirmListener(MediaCenterActivity activity, zp0 serverSource, bp0 item) {
        this.activity = activity;
        this.serverSource = serverSource;
        this.item = item;
    }
}
