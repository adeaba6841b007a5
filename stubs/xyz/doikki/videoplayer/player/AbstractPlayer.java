package xyz.doikki.videoplayer.player;

import android.content.res.AssetFileDescriptor;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.base.SourceInfo;

import java.util.Map;

/**
 * Stand-in for the player base class of a dkplayer fork no registry serves, with upstream
 * AbstractPlayer's names. The fork adds custom byte sources and the source's file name to
 * upstream's members.
 */
public abstract class AbstractPlayer {
    /**
     * The listener field is public here, while dkplayer's AbstractPlayer declares it protected.
     */
    public PlayerEventListener mPlayerEventListener;

    public void setPlayerEventListener(PlayerEventListener listener) {
        mPlayerEventListener = listener;
    }

    public abstract void initPlayer();
    public abstract void setDataSource(String path, Map<String, String> headers);
    public abstract void setDataSource(AssetFileDescriptor fileDescriptor);
    public abstract void setDataSource(tv.danmaku.ijk.media.player.misc.IMediaDataSource source);
    public abstract void setPlaybackSourceInfo(SourceInfo sourceInfo);
    public abstract void start();
    public abstract void pause();
    public abstract void stop();
    public abstract void prepareAsync();
    public abstract void reset();
    public abstract boolean isPlaying();
    public abstract void seekTo(long timeMs);
    public abstract void release();
    public abstract long getCurrentPosition();
    public abstract long getDuration();
    public abstract int getBufferedPercentage();
    public abstract void setSurface(Surface surface);
    public abstract void setDisplay(SurfaceHolder holder);
    public abstract void setVolume(float leftVolume, float rightVolume);
    public abstract void setLooping(boolean looping);
    public abstract void setOptions();
    public abstract void setSpeed(float speed);
    public abstract float getSpeed();
    public abstract long getTcpSpeed();

    /** The view's side of the player. */
    public interface PlayerEventListener {
        void onError();
        void onCompletion();
        void onInfo(int what, int extra);
        void onVideoSizeChanged(int width, int height);
        void onPrepared();
    }
}
