/*
 * Only kind 0 acts on a click; any other kind ignores it.
 */
package androidx.base;

import android.media.AudioManager;
import android.view.View;

/**
 * The volume icon (kind 0): shows the system's music volume panel.
 */
public final class VolumeClickListener implements View.OnClickListener {
    public final AudioManager audioManager;
    public final int kind;

    public VolumeClickListener(AudioManager audioManager, int kind) {
        this.audioManager = audioManager;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                // ADJUST_SAME keeps the level, so FLAG_SHOW_UI only shows the system panel;
                // without an audio manager nothing happens.
                if (audioManager != null) audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                break;
        }
    }
}
