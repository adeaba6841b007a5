/*
 * Extends the player view with danmaku syncing, position interpolation, backend restarts and a
 * music mix gain on top of the volume. A self-rescheduling runnable stores a PlaybackSnapshot
 * every 100 ms and drives the attached DanmakuView; pause and seekTo refresh the snapshot at once,
 * and updateTimer extrapolates from it. reconfigure captures source, position, tracks, speed and
 * pause state, runs a change, releases and restarts, and onPrepared then consumes those pending
 * fields once, guarded by the generation counter. Volume calls store base values that are always
 * applied scaled by the mix gain.
 */
package com.github.tvbox.osc.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.base.ActivePlayer;
import androidx.base.ClickAction;
import androidx.base.DanmakuCallbacks;
import androidx.base.DirectoryDataSource;
import androidx.base.PlayerFactory;
import androidx.base.PlaybackRestore;
import androidx.base.PositionReporter;
import androidx.base.SourceInfo;
import androidx.base.SubtitleControllable;
import androidx.base.SubtitleSwitchable;
import androidx.base.TrackGroups;
import androidx.base.TrackSelection;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.ui.widget.DanmakuView;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.AbstractPlayer;

public class MyVideoView extends VideoView<AbstractPlayer> implements DanmakuCallbacks.Callback {
    /**
     * Immutable, and replaced as a whole in the volatile field, so a reader never sees position
     * and timestamp from different moments.
     */
    public static final class PlaybackSnapshot {
        public final long position;
        public final long timestampMs;
        public final float speed;
        public final boolean playing;

        public PlaybackSnapshot(long position, long timestampMs, float speed, boolean playing) {
            this.position = position;
            this.timestampMs = timestampMs;
            // NaN, infinite, zero or negative speeds are stored as 1, so extrapolation never runs
            // backwards or jumps.
            this.speed = Float.isNaN(speed) || Float.isInfinite(speed) || speed <= 0 ? 1 : speed;
            this.playing = playing;
        }
    }

    public DanmakuView danmuView;
    public float musicMixGain = 1;
    public float baseLeftVolume = 1;
    public float baseRightVolume = 1;
    public volatile PlaybackSnapshot playbackSnapshot =
        new PlaybackSnapshot(0, 0, 1, false);
    // Keeps the danmaku view in step with playback every 100 ms
    public final Runnable danmuSync = new Runnable() {
        @Override public void run() {
            // With no danmaku view the pass returns without rescheduling, so the loop stops here
            // too.
            if (danmuView == null) return;
            // The buffering state counts as not playing even when isPlaying() is true.
            boolean playing = isPlaying() && getCurrentPlayState() != STATE_BUFFERING;
            playbackSnapshot = new PlaybackSnapshot(
                Math.max(0, MyVideoView.this.getCurrentPosition()), SystemClock.uptimeMillis(),
                getSpeed(), playing);
            if (danmuView.h()) {
                if (playing && danmuView.c != null && danmuView.c.d) {
                    danmuView.p();
                    MyVideoView.this.postDelayed(this, 100);
                    return;
                }
                if (!playing && (danmuView.c == null || !danmuView.c.d)) danmuView.k();
            }
            // Each pass reschedules itself. Only removeCallbacks in release() or setDanmuView
            // ends the loop.
            MyVideoView.this.postDelayed(this, 100);
        }
    };
    /**
     * release() increments this. onPrepared compares it so work for an earlier playback is dropped,
     * and it is also handed to PlaybackRestore.
     */
    public int generation;
    /**
     * -1 means no restart is pending; onPrepared skips all restoration while it is negative.
     */
    public long pendingSeekPosition = -1;
    public float pendingSpeed = 1;
    /**
     * While set, info event 3 is redirected to keepPaused; start and resume clear it.
     */
    public boolean playOnPrepare;
    public boolean restorePaused;
    public TrackSelection pendingTracks;

    public final boolean isDanmuActive() {
        return danmuView != null && danmuView.h();
    }

    public DanmakuView getDanmuView() {
        return danmuView;
    }

    public PlayerFactory<? extends AbstractPlayer> getAudioPlayerFactory() {
        return mPlayerFactory;
    }

    @Override public AbstractPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public String getPlaybackUrl() {
        return mUrl;
    }

    @Override public int[] getVideoSize() {
        return mVideoSize;
    }

    /**
     * Snapshot position 10000 at speed 1.5 with 100 ms elapsed reports 10150. Elapsed time is
     * capped at 150 ms, so a delayed sync pass cannot push the reported position far ahead; a
     * paused snapshot reports its position unchanged, and the initial snapshot with timestamp 0
     * reports nothing.
     */
    @Override public final void updateTimer(PositionReporter reporter) {
        PlaybackSnapshot snapshot = playbackSnapshot;
        if (snapshot.timestampMs > 0L) {
            long elapsed = Math.max(0L, Math.min(150L,
                SystemClock.uptimeMillis() - snapshot.timestampMs));
            reporter.report(snapshot.position
                + (snapshot.playing ? (long) (elapsed * snapshot.speed) : 0));
        }
    }

    @Override public final void release() {
        // Incremented first, so onPrepared or a PlaybackRestore still bound to the old player sees
        // a mismatch and does nothing.
        generation++;
        playOnPrepare = false;
        pendingSeekPosition = -1;
        pendingTracks = null;
        super.release();
        removeCallbacks(danmuSync);
        if (isDanmuActive()) danmuView.o();
        danmuView = null;
    }

    @Override public void setMediaDataSource(IMediaDataSource source) {
        super.setMediaDataSource(source);
        // Only directory sources get a SourceInfo here, built from their location.
        if (source instanceof DirectoryDataSource) {
            setPlaybackSourceInfo(new SourceInfo(((DirectoryDataSource) source).location, 1));
        }
    }

    /**
     * Copies of the source are taken before change.run() and release(), so the new backend reopens
     * the same location. A source that is not a DirectoryDataSource aborts before anything changes.
     */
    public final void reconfigure(Runnable change) throws IOException {
        IMediaDataSource restartSource = null;
        // A new DirectoryDataSource over the same provider, root and location is built; any other
        // non-null source type aborts before change.run.
        if (mMediaDataSource instanceof DirectoryDataSource) {
            DirectoryDataSource source = (DirectoryDataSource) mMediaDataSource;
            restartSource = new DirectoryDataSource(source.provider, source.root, source.location);
        } else if (mMediaDataSource != null) {
            throw new IOException("Cannot reopen this playback source");
        }
        // The descriptor is duplicated with dup, keeping the same start offset and declared length
        // under its own file descriptor.
        AssetFileDescriptor restartAsset = mAssetFileDescriptor != null ? new AssetFileDescriptor(
            ParcelFileDescriptor.dup(mAssetFileDescriptor.getFileDescriptor()),
            mAssetFileDescriptor.getStartOffset(), mAssetFileDescriptor.getDeclaredLength()) : null;
        // All playback state is read before change.run, while the current player still exists.
        long currentPosition = getCurrentPosition();
        TrackGroups trackGroups = TrackSelection.getTrackGroups(mMediaPlayer);
        TrackSelection currentTracks = null;
        if (trackGroups != null) currentTracks = new TrackSelection(trackGroups);
        float currentSpeed = getSpeed();
        boolean currentlyPaused = getCurrentPlayState() == STATE_PAUSED;
        SourceInfo currentSourceInfo = mSourceInfo;
        try {
            change.run();
        } catch (RuntimeException exception) {
            if (restartSource != null) try { restartSource.close(); }
            catch (IOException ignored) { }
            if (restartAsset != null) try { restartAsset.close(); } catch (IOException ignored) { }
            throw new IOException("Cannot configure playback backend", exception);
        }
        // Restart state must be set after release(), which clears the pending fields, and before
        // start().
        release();
        mMediaDataSource = restartSource; mAssetFileDescriptor = restartAsset; mSourceInfo = currentSourceInfo;
        pendingTracks = currentTracks; pendingSpeed = currentSpeed; restorePaused = currentlyPaused;
        // A negative position is clamped to 0, so onPrepared still treats the restart as pending.
        pendingSeekPosition = Math.max(0, currentPosition); start();
    }

    @Override public final void onInfo(int what, int extra) {
        // While playOnPrepare is set, event 3 calls keepPaused() instead of the default handling.
        if (what == 3 && playOnPrepare) {
            keepPaused();
            return;
        }
        super.onInfo(what, extra);
    }

    @Override public final void onPrepared() {
        // Pending values are read and cleared before super.onPrepared, so they apply once; if the
        // generation or the player changes during that call, restoration is dropped.
        int preparedGeneration = generation;
        AbstractPlayer player = mMediaPlayer;
        long seekPosition = pendingSeekPosition;
        TrackSelection preparedTracks = pendingTracks;
        pendingTracks = null; pendingSeekPosition = -1;
        super.onPrepared();
        if (preparedGeneration != generation || mMediaPlayer != player || seekPosition < 0) return;
        // playOnPrepare is set from restorePaused before seeking, so a paused restart stays paused
        // when event 3 arrives.
        playOnPrepare = restorePaused; seekTo(seekPosition); setSpeed(pendingSpeed);
        if (preparedTracks != null) {
            TrackGroups currentTracks = TrackSelection.getTrackGroups(player);
            if (currentTracks != null) {
                TrackSelection.selectTrack(player, currentTracks.audio, preparedTracks.audioTrack);
                TrackSelection.selectTrack(player, currentTracks.video, preparedTracks.videoTrack);
                // Subtitles are disabled only when flagged and no track index was kept; the player
                // types are tried in order ActivePlayer, SubtitleSwitchable, SubtitleControllable,
                // and a player of none of them keeps its subtitles.
                if (preparedTracks.subtitlesDisabled && preparedTracks.subtitleTrack < 0) {
                    if (player instanceof ActivePlayer) ((ActivePlayer) player).disableSubtitles();
                    else if (player instanceof SubtitleSwitchable)
                        ((SubtitleSwitchable) player).disableSubtitles();
                    else if (player instanceof SubtitleControllable)
                        ((SubtitleControllable) player).disableSubtitles();
                } else TrackSelection.selectTrack(player, currentTracks.subtitle, preparedTracks.subtitleTrack);
            }
        }
        // This is posted with the current generation so that a later release() makes it stale.
        if (restorePaused) post(new PlaybackRestore(this, generation, mMediaPlayer, 2));
    }

    @Override public final void danmakuShown() { }

    @Override public final void drawingFinished() { }

    /**
     * Returns a new map without the two header names, compared case-insensitively, and without
     * null keys; mHeaders itself is left unchanged.
     */
    public HashMap<String, String> getPlaybackHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        if (mHeaders != null) for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
            String key = entry.getKey();
            if (key != null && !"TVBox-Live-Stream".equalsIgnoreCase(key)
                && !"TVBox-Format".equalsIgnoreCase(key)) headers.put(key, entry.getValue());
        }
        return headers;
    }

    @Override public final void pause() {
        super.pause();
        // The snapshot is marked not playing so updateTimer stops extrapolating right away,
        // without waiting for the next sync pass.
        playbackSnapshot = new PlaybackSnapshot(Math.max(0, getCurrentPosition()),
            SystemClock.uptimeMillis(), getSpeed(), false);
        if (isDanmuActive()) danmuView.k();
    }

    @Override public final void seekTo(long msec) {
        super.seekTo(msec);
        // The snapshot uses the requested time, clamped at 0, so the reported position jumps at
        // once rather than on the next pass.
        playbackSnapshot = new PlaybackSnapshot(Math.max(0, msec), SystemClock.uptimeMillis(),
            getSpeed(), isPlaying());
        if (isDanmuActive()) danmuView.q(msec);
    }

    public void setDanmuView(DanmakuView danmuView) {
        // The previous loop is removed before the view changes so only one loop runs; run() then
        // starts the new one immediately.
        removeCallbacks(danmuSync);
        this.danmuView = danmuView;
        if (danmuView != null) {
            danmuView.setCallback(this);
            danmuSync.run();
        }
    }

    @Override public final void start() {
        // Clearing the flag returns event 3 to the default handling once playback is started
        // explicitly.
        playOnPrepare = false;
        super.start();
        if (isDanmuActive()) {
            danmuView.q(getCurrentPosition());
            danmuView.p();
        }
    }

    @Override public final void resume() {
        playOnPrepare = false;
        super.resume();
        if (isDanmuActive()) {
            danmuView.q(getCurrentPosition());
            danmuView.p();
        }
    }

    public void setMusicMixGain(float gain) {
        // The gain is clamped to the range 0 to 1, so 1.4 becomes 1. The applied volume is base
        // times gain: bases 0.8 and 0.6 with gain 0.5 give 0.4 and 0.3. It is 0 while muted.
        musicMixGain = Math.max(0, Math.min(1, gain));
        float volume = mIsMute ? 0 : musicMixGain;
        super.setVolume(baseLeftVolume * volume, baseRightVolume * volume);
    }

    /**
     * The lower of the two base volumes, ignoring the mix gain; 0 while muted.
     */
    public float getMusicBaseVolume() {
        return mIsMute ? 0 : Math.min(baseLeftVolume, baseRightVolume);
    }

    @Override public void setMute(boolean mute) {
        // The volumes are reapplied afterwards so muting gives 0 on both channels while the base
        // values stay stored.
        super.setMute(mute);
        setMusicMixGain(musicMixGain);
    }

    @Override public final void applyMute() {
        super.applyMute();
        setMusicMixGain(musicMixGain);
    }

    /**
     * Bases 1.0 and 1.0 with gain 0.5 are stored as given but applied as 0.5 on each channel.
     */
    @Override public final void setVolume(float leftVolume, float rightVolume) {
        baseLeftVolume = leftVolume;
        baseRightVolume = rightVolume;
        setMusicMixGain(musicMixGain);
    }

    public MyVideoView(@NonNull Context context) {
        super(context, null);
    }

    public MyVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MyVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override public final void prepared() {
        post(new ClickAction(this, 3));
    }
}
