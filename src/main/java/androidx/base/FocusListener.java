package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.common.TvSettingsSidebar;

/**
 * Focus listener for views of several owners; kind picks what a focus change does.
 */
public final class FocusListener implements View.OnFocusChangeListener {
    public final Object owner;
    public final int kind;

    public FocusListener(TvSettingsSidebar sidebar, int kind) {
        this.owner = sidebar;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 3: {
                // The sidebar remembers whether one of its items holds focus; a focused item is chosen.
                TvSettingsSidebar sidebar = (TvSettingsSidebar) owner;
                sidebar.focused = hasFocus;
                if (hasFocus) sidebar.updateSelection(IndexedClickListener.keyOf(sidebar, view));
                break;
            }
        }
    }
}
