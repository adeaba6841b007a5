package xyz.doikki.videoplayer.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.base.PlayerFactory;
import androidx.base.SourceInfo;

import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Stand-in for the video view of a dkplayer fork no registry serves (obfuscated names kept). Its
 * play-state machine is upstream's, done for real; it draws no picture, since the stand-in player
 * renders none. Fields: a player, b factory, h video size, i muted, j url, l headers, m asset
 * descriptor, n source info, p byte source.
 */
public class VideoView<P extends a> extends FrameLayout implements a.PlayerEventListener {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;

    public P a;
    public PlayerFactory<P> b;
    public int[] h = {0, 0};
    public boolean i;
    public String j;
    public Map<String, String> l;
    public AssetFileDescriptor m;
    public SourceInfo n;
    public IMediaDataSource p;
    public int currentPlayState = STATE_IDLE;

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayerFactory(PlayerFactory<P> factory) { b = factory; }

    public void setUrl(String url, Map<String, String> headers) {
        j = url;
        l = headers;
        m = null;
        p = null;
    }

    public void setMediaDataSource(IMediaDataSource source) {
        p = source;
        m = null;
        j = null;
    }

    public void setPlaybackSourceInfo(SourceInfo sourceInfo) { n = sourceInfo; }

    /** From idle it creates the player and prepares the source; when paused or prepared it plays on. */
    public void start() {
        if (currentPlayState == STATE_IDLE) {
            startPlay();
        } else if (isInPlaybackState()) {
            a.start();
            setPlayState(STATE_PLAYING);
        }
    }

    protected void startPlay() {
        a = b.createPlayer(getContext());
        a.setPlayerEventListener(this);
        a.initPlayer();
        w();
        a.setPlaybackSourceInfo(n);
        if (p != null) a.setDataSource(p);
        else if (m != null) a.setDataSource(m);
        else if (j != null && !j.isEmpty()) a.setDataSource(j, l);
        else return;
        a.prepareAsync();
        setPlayState(STATE_PREPARING);
    }

    public void pause() {
        if (isInPlaybackState() && a.isPlaying()) {
            a.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    /** Resume. */
    public void t() {
        if (isInPlaybackState() && !a.isPlaying()) {
            a.start();
            setPlayState(STATE_PLAYING);
        }
    }

    /** Release: the player goes and the view is idle again, keeping its source for the next start. */
    public void s() {
        if (a != null) {
            a.release();
            a = null;
        }
        h = new int[]{0, 0};
        setPlayState(STATE_IDLE);
    }

    /** Stays paused where a restore asked for it, though the player started itself on prepare. */
    public void r() {
        if (a != null) a.pause();
        setPlayState(STATE_PAUSED);
    }

    /** Applies the mute state as the player's volume. */
    public void w() {
        float volume = i ? 0 : 1;
        if (a != null) a.setVolume(volume, volume);
    }

    public void y(float leftVolume, float rightVolume) {
        if (a != null) a.setVolume(leftVolume, rightVolume);
    }

    public void setMute(boolean mute) {
        i = mute;
        w();
    }

    public void seekTo(long position) {
        if (isInPlaybackState()) a.seekTo(position);
    }

    public void setSpeed(float speed) {
        if (isInPlaybackState()) a.setSpeed(speed);
    }

    public float getSpeed() { return isInPlaybackState() ? a.getSpeed() : 1F; }

    public long getCurrentPosition() { return isInPlaybackState() ? a.getCurrentPosition() : 0; }

    public long getDuration() { return isInPlaybackState() ? a.getDuration() : 0; }

    public int getBufferedPercentage() { return a != null ? a.getBufferedPercentage() : 0; }

    public boolean isPlaying() { return isInPlaybackState() && a.isPlaying(); }

    public int getCurrentPlayState() { return currentPlayState; }

    public P getMediaPlayer() { return a; }

    public int[] getVideoSize() { return h; }

    protected boolean isInPlaybackState() {
        return a != null && currentPlayState != STATE_ERROR && currentPlayState != STATE_IDLE
                && currentPlayState != STATE_PREPARING && currentPlayState != STATE_PLAYBACK_COMPLETED;
    }

    protected void setPlayState(int state) { currentPlayState = state; }

    @Override public void a() { setPlayState(STATE_ERROR); }

    @Override public void h() { setPlayState(STATE_PLAYBACK_COMPLETED); }

    /** 3 rendering started, 701/702 buffering started/ended. */
    @Override public void i(int what, int extra) {
        if (what == 3) setPlayState(STATE_PLAYING);
        else if (what == 701) setPlayState(STATE_BUFFERING);
        else if (what == 702) setPlayState(STATE_BUFFERED);
    }

    @Override public void g(int width, int height) { h = new int[]{width, height}; }

    @Override public void onPrepared() { setPlayState(STATE_PREPARED); }
}
