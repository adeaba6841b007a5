package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.common.TvSettingsSidebar;

/**
 * Click listener bound to a key; kind picks what a click does.
 */
public final class KeyedClickListener implements View.OnClickListener {
    public final Object owner;
    public final String key;
    public final int kind;

    public KeyedClickListener(TvSettingsSidebar sidebar, String key, int kind) {
        this.owner = sidebar;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 6:
                ((TvSettingsSidebar) owner).updateSelection(key);
                break;
        }
    }
}
