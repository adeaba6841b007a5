package androidx.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.github.tvbox.osc.ui.common.MusicPlayerSurface;

/**
 * The phone surface's panel buttons: 0 queue, 1 lyrics (each toggles with the cover), 2 audio
 * output, which opens the system's Bluetooth devices where the output is switched.
 */
public final class PanelClickListener implements View.OnClickListener {
    public final MusicPlayerSurface surface;
    public final int kind;

    public PanelClickListener(MusicPlayerSurface surface, int kind) {
        this.surface = surface;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                surface.setMode(3);
                break;
            case 1:
                surface.setMode(2);
                break;
            case 2:
                try {
                    surface.getContext().startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                } catch (ActivityNotFoundException ignored) {
                    // A device without Bluetooth settings has no other output to pick.
                }
                break;
        }
    }
}
