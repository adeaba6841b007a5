package androidx.base;

import android.view.View;

import com.boxplayer.R;
import com.github.tvbox.osc.ui.common.PrivacyUnlockView;
import com.github.tvbox.osc.ui.common.TvSettingsSidebar;

/**
 * Click on a view that carries a key (a keypad digit, a settings key); kind picks the action.
 */
public final class KeyedClickListener implements View.OnClickListener {
    public final Object owner;
    public final String key;
    public final int kind;

    public KeyedClickListener(PrivacyUnlockView owner, String key, int kind) {
        this.owner = owner;
        this.key = key;
        this.kind = kind;
    }

    public KeyedClickListener(TvSettingsSidebar sidebar, String key, int kind) {
        this.owner = sidebar;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 2: {
                PrivacyUnlockView unlock = (PrivacyUnlockView) owner;
                unlock.pinInput += key;
                unlock.updateDots();
                if (unlock.pinInput.length() < 4) {
                    break;
                }
                String pin = unlock.pinInput;
                unlock.pinInput = "";
                if (!unlock.setupMode) {
                    if (PrivacyPreferences.verifyPin(unlock.activity, pin)) {
                        unlock.onUnlock.run();
                    } else {
                        unlock.updateDots();
                        unlock.titleView.setText(R.string.privacy_pin_wrong);
                    }
                } else if (unlock.savedPin == null) {
                    // First entry: keep it and ask for it again.
                    unlock.savedPin = pin;
                    unlock.rebuildLayout();
                } else if (unlock.savedPin.equals(pin)) {
                    PrivacyPreferences.savePin(unlock.activity, pin);
                    unlock.onUnlock.run();
                } else {
                    // The two entries differ: start the setup over.
                    unlock.savedPin = null;
                    unlock.rebuildLayout();
                    unlock.titleView.setText(R.string.privacy_pin_mismatch);
                }
                break;
            }
            case 6:
                ((TvSettingsSidebar) owner).updateSelection(key);
                break;
        }
    }
}
