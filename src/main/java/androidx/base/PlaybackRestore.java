package androidx.base;

import com.github.tvbox.osc.player.MyVideoView;

import xyz.doikki.videoplayer.player.a;

/** Posted after a restart that was paused: keeps the view paused unless it has since moved to another playback (2). */
public final class PlaybackRestore implements Runnable {
    public final Object owner;
    public final int generation;
    public final a player;
    public final int kind;

    public PlaybackRestore(MyVideoView owner, int generation, a player, int kind) {
        this.owner = owner;
        this.generation = generation;
        this.player = player;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                MyVideoView view = (MyVideoView) owner;
                if (view.generation == generation && view.a == player && view.playOnPrepare) view.r();
                break;
            }
        }
    }
}
