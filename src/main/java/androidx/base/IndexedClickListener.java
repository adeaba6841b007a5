package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.common.TvSettingsSidebar;

import java.util.Map;

/**
 * Click listener that finds the clicked item among its owner's items; kind picks the action.
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public IndexedClickListener(TvSettingsSidebar sidebar, int kind) {
        this.owner = sidebar;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 2: {
                TvSettingsSidebar sidebar = (TvSettingsSidebar) owner;
                sidebar.updateSelection(keyOf(sidebar, view));
                break;
            }
        }
    }

    /** The key the sidebar registered the item view under, or null for a view it does not hold. */
    public static String keyOf(TvSettingsSidebar sidebar, View item) {
        for (Map.Entry<String, View> entry : sidebar.itemViews.entrySet()) {
            if (entry.getValue() == item) return entry.getKey();
        }
        return null;
    }
}
