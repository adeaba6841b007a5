/*
 * Connects a PrivacySection to MediaCenterActivity: a rebuild request rebuilds the activity's
 * privacy section, and a PIN-reset request opens a confirmation dialog whose action is a
 * MediaCenterConfirmAction built from this callback and 27.
 */
package com.github.tvbox.osc.ui.common.activity;

import androidx.base.MediaCenterConfirmAction;
import androidx.base.PrivacySection;

import com.boxplayer.R;

public final class PinResetCallback implements PrivacySection.Callback {
    public final MediaCenterActivity activity;

    public PinResetCallback(MediaCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void rebuild() {
        activity.buildPrivacySection();
    }

    @Override
    public final void requestPinReset() {
        activity.showConfirmDialog(activity.getString(R.string.privacy_reset_pin),
                activity.getString(R.string.privacy_reset_pin_message),
                new MediaCenterConfirmAction(this, 27));
    }
}
