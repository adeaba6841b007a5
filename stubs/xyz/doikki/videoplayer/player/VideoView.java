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
 * Stand-in for the video view of a dkplayer fork no registry serves, with upstream's names plus
 * the fork's additions (a byte source and source info). Its play-state machine is upstream's,
 * done for real; it draws no picture, since the stand-in player renders none.
 */
public class VideoView<P extends AbstractPlayer> extends FrameLayout implements AbstractPlayer.PlayerEventListener {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;

    public P mMediaPlayer;
    public PlayerFactory<P> mPlayerFactory;
    public int[] mVideoSize = {0, 0};
    public boolean mIsMute;
    public String mUrl;
    public Map<String, String> mHeaders;
    public AssetFileDescriptor mAssetFileDescriptor;
    public SourceInfo mSourceInfo;
    public IMediaDataSource mMediaDataSource;
    public int currentPlayState = STATE_IDLE;

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayerFactory(PlayerFactory<P> factory) { mPlayerFactory = factory; }

    public void setUrl(String url, Map<String, String> headers) {
        mUrl = url;
        mHeaders = headers;
        mAssetFileDescriptor = null;
        mMediaDataSource = null;
    }

    public void setMediaDataSource(IMediaDataSource source) {
        mMediaDataSource = source;
        mAssetFileDescriptor = null;
        mUrl = null;
    }

    public void setPlaybackSourceInfo(SourceInfo sourceInfo) { mSourceInfo = sourceInfo; }

    /** From idle it creates the player and prepares the source; when paused or prepared it plays on. */
    public void start() {
        if (currentPlayState == STATE_IDLE) {
            startPlay();
        } else if (isInPlaybackState()) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    /**
     * Unlike dkplayer's VideoView, this stub adds no render view and never gives the player a
     * surface or display, and it does not call the player's setOptions.
     */
    protected void startPlay() {
        mMediaPlayer = mPlayerFactory.createPlayer(getContext());
        mMediaPlayer.setPlayerEventListener(this);
        mMediaPlayer.initPlayer();
        applyMute();
        mMediaPlayer.setPlaybackSourceInfo(mSourceInfo);
        if (mMediaDataSource != null) mMediaPlayer.setDataSource(mMediaDataSource);
        else if (mAssetFileDescriptor != null) mMediaPlayer.setDataSource(mAssetFileDescriptor);
        else if (mUrl != null && !mUrl.isEmpty()) mMediaPlayer.setDataSource(mUrl, mHeaders);
        else return;
        mMediaPlayer.prepareAsync();
        setPlayState(STATE_PREPARING);
    }

    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (isInPlaybackState() && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    /** The player goes and the view is idle again, keeping its source for the next start. */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mVideoSize = new int[]{0, 0};
        setPlayState(STATE_IDLE);
    }

    /** Stays paused where a restore asked for it, though the player started itself on prepare. */
    public void keepPaused() {
        if (mMediaPlayer != null) mMediaPlayer.pause();
        setPlayState(STATE_PAUSED);
    }

    /** Applies the mute state as the player's volume. */
    public void applyMute() {
        float volume = mIsMute ? 0 : 1;
        if (mMediaPlayer != null) mMediaPlayer.setVolume(volume, volume);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mMediaPlayer != null) mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public void setMute(boolean mute) {
        mIsMute = mute;
        applyMute();
    }

    public void seekTo(long position) {
        if (isInPlaybackState()) mMediaPlayer.seekTo(position);
    }

    public void setSpeed(float speed) {
        if (isInPlaybackState()) mMediaPlayer.setSpeed(speed);
    }

    public float getSpeed() { return isInPlaybackState() ? mMediaPlayer.getSpeed() : 1F; }

    public long getCurrentPosition() { return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0; }

    public long getDuration() { return isInPlaybackState() ? mMediaPlayer.getDuration() : 0; }

    public int getBufferedPercentage() { return mMediaPlayer != null ? mMediaPlayer.getBufferedPercentage() : 0; }

    public boolean isPlaying() { return isInPlaybackState() && mMediaPlayer.isPlaying(); }

    public int getCurrentPlayState() { return currentPlayState; }

    public P getMediaPlayer() { return mMediaPlayer; }

    public int[] getVideoSize() { return mVideoSize; }

    /**
     * dkplayer also has a start-abort state that counts as outside playback; this stub has no such
     * state.
     */
    protected boolean isInPlaybackState() {
        return mMediaPlayer != null && currentPlayState != STATE_ERROR && currentPlayState != STATE_IDLE
                && currentPlayState != STATE_PREPARING && currentPlayState != STATE_PLAYBACK_COMPLETED;
    }

    /**
     * This only stores the state, whereas dkplayer's VideoView also passes each new state on to
     * its controller and its state-change listeners.
     */
    protected void setPlayState(int state) { currentPlayState = state; }

    @Override public void onError() { setPlayState(STATE_ERROR); }

    @Override public void onCompletion() { setPlayState(STATE_PLAYBACK_COMPLETED); }

    /** 3 rendering started, 701/702 buffering started/ended. */
    @Override public void onInfo(int what, int extra) {
        if (what == 3) setPlayState(STATE_PLAYING);
        else if (what == 701) setPlayState(STATE_BUFFERING);
        else if (what == 702) setPlayState(STATE_BUFFERED);
    }

    /**
     * This only stores the size, whereas dkplayer also hands it to the render view to scale the
     * picture.
     */
    @Override public void onVideoSizeChanged(int width, int height) { mVideoSize = new int[]{width, height}; }

    /**
     * dkplayer also seeks to a saved position here when one is above zero; this stub keeps no
     * position and does not seek.
     */
    @Override public void onPrepared() { setPlayState(STATE_PREPARED); }
}
