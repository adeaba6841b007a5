package androidx.base;

import com.debugly.fsplayer.player.IMediaPlayer;
import com.github.tvbox.osc.player.FsMediaPlayer;

/** Hands FSPlayer's events to the FsMediaPlayer with the session they belong to, so stale ones are dropped. */
public final class ListenerAdapter implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnVideoSizeChangedListener {
    public final FsMediaPlayer owner;
    public final int generation;

    public ListenerAdapter(FsMediaPlayer owner, int generation) {
        this.owner = owner;
        this.generation = generation;
    }

    @Override public boolean onError(IMediaPlayer player, int what, int extra) { return FsMediaPlayer.dispatchError(owner, generation, player, what, extra); }
    @Override public void onCompletion(IMediaPlayer player) { FsMediaPlayer.dispatchCompletion(owner, generation, player); }
    @Override public boolean onInfo(IMediaPlayer player, int what, int extra) { return FsMediaPlayer.dispatchInfo(owner, generation, player, what, extra); }
    @Override public void onBufferingUpdate(IMediaPlayer player, int percent) { FsMediaPlayer.dispatchBufferingUpdate(owner, generation, player, percent); }
    @Override public void onPrepared(IMediaPlayer player) { FsMediaPlayer.dispatchPrepared(owner, generation, player); }
    @Override public void onVideoSizeChanged(IMediaPlayer player, int width, int height, int sarNum, int sarDen) {
        FsMediaPlayer.dispatchVideoSizeChanged(owner, generation, player, width, height, sarNum, sarDen);
    }
}
