package androidx.base;

import com.github.tvbox.osc.player.FsMediaPlayer;

/** Delivers a player's posted error report (0) or unsupported-disc toast (1) for the session it was made in. */
public final class ErrorNotifier implements Runnable {
    public final Object owner;
    public final int generation;
    public final int kind;

    public ErrorNotifier(FsMediaPlayer owner, int generation, int kind) {
        this.owner = owner;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                FsMediaPlayer.notifyPlayerError((FsMediaPlayer) owner, generation);
                break;
            case 1:
                FsMediaPlayer.showUnsupportedDiscToast((FsMediaPlayer) owner, generation);
                break;
        }
    }
}
