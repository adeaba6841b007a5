package androidx.base;

import com.github.tvbox.osc.player.MyVideoView;

import xyz.doikki.videoplayer.player.AbstractPlayer;

/** Posted after a restart that was paused: keeps the view paused unless it has since moved to another playback (2). */
public final class PlaybackRestore implements Runnable {
    public final MyVideoView owner;
    public final int generation;
    public final AbstractPlayer player;
    public final int kind;

    public PlaybackRestore(MyVideoView owner, int generation, AbstractPlayer player, int kind) {
        this.owner = owner;
        this.generation = generation;
        this.player = player;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                if (owner.generation == generation && owner.mMediaPlayer == player && owner.playOnPrepare) owner.keepPaused();
                break;
            }
        }
    }
}
