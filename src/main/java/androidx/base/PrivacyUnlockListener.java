package androidx.base;

import android.view.View;

import com.boxplayer.R;
import com.github.tvbox.osc.ui.common.PrivacyUnlockView;

/**
 * Clicks on the unlock view's controls: 0 the biometric icon, 1 backspace, 2 the PIN/biometric
 * switch. It also hears the biometric prompt that case 0 starts.
 */
public final class PrivacyUnlockListener implements View.OnClickListener, BiometricHelper.AuthCallback {
    public final PrivacyUnlockView view;
    public final int kind;

    public PrivacyUnlockListener(PrivacyUnlockView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onClick(View clicked) {
        switch (kind) {
            case 0:
                // Kept on the view so that leaving the window cancels a pending prompt.
                view.biometricPrompt = BiometricHelper.authenticate(view.activity,
                        view.activity.getString(R.string.privacy_lock_title),
                        view.activity.getString(R.string.privacy_biometric_tap), this);
                break;
            case 1:
                if (!view.pinInput.isEmpty()) {
                    view.pinInput = view.pinInput.substring(0, view.pinInput.length() - 1);
                    view.updateDots();
                }
                break;
            case 2:
                view.useBiometric = !view.useBiometric;
                view.pinInput = "";
                view.rebuildLayout();
                break;
        }
    }

    @Override
    public void onSucceeded() {
        view.onUnlock.run();
    }

    @Override
    public void onFailed() {
        view.titleView.setText(R.string.privacy_unlock_failed);
    }
}
