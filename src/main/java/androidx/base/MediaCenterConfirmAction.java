package androidx.base;

import com.github.tvbox.osc.ui.common.activity.PinResetCallback;

/**
 * The confirmed action of a media-center dialog; kind picks which.
 */
public final class MediaCenterConfirmAction implements Runnable {
    public final Object owner;
    public final int kind;

    public MediaCenterConfirmAction(PinResetCallback owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 27: {
                // The PIN reset was confirmed: without a PIN the lock is off; the section then shows that.
                PinResetCallback callback = (PinResetCallback) owner;
                PrivacyPreferences.clearPin(callback.activity);
                callback.rebuild();
                break;
            }
        }
    }
}
