package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.common.TvSettingsSidebar;

/**
 * Focus listener bound to a key; kind picks what a focus change does.
 */
public final class KeyedFocusListener implements View.OnFocusChangeListener {
    public final Object owner;
    public final String key;
    public final int kind;

    public KeyedFocusListener(TvSettingsSidebar sidebar, String key, int kind) {
        this.owner = sidebar;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 2:
                // Moving the D-pad onto a sidebar item chooses it.
                if (hasFocus) ((TvSettingsSidebar) owner).updateSelection(key);
                break;
        }
    }
}
