package androidx.base;

import android.view.KeyEvent;
import android.view.View;

import com.github.tvbox.osc.ui.common.TvSettingsSidebar;

/**
 * Key listener on the TV settings sidebar's items; kind picks the binding that installed it.
 */
public final class SidebarKeyListener implements View.OnKeyListener {
    public final Object owner;
    public final int kind;

    public SidebarKeyListener(TvSettingsSidebar sidebar, int kind) {
        this.owner = sidebar;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0:
            case 1:
                // D-pad right hands over to the settings pane; the key is not consumed, so focus
                // still moves there.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((TvSettingsSidebar) owner).setPaneActive(true);
                }
                return false;
        }
        return false;
    }
}
