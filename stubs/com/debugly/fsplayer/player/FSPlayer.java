package com.debugly.fsplayer.player;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.debugly.fsplayer.player.misc.FSTrackInfo;
import com.debugly.fsplayer.player.misc.IAndroidIO;
import com.debugly.fsplayer.player.misc.IMediaDataSource;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for FSPlayer, a native (JNI) player no registry serves. It decodes nothing: it records
 * what it is told, reports prepared (after reading a byte source's head, or an error if it cannot;
 * starting itself unless "start-on-prepared" is 0), the first
 * video frame and completion, and keeps a position that follows start, pause, seekTo and speed. What the native
 * demuxer would learn from the stream (mediaMeta, duration) it does not know: both stay empty
 * unless set.
 */
public class FSPlayer implements IMediaPlayer {
    public static int logLevel;

    /** The android file-system callback ABI this build speaks. */
    public static int getAndroidFileSystemVersion() {
        return 1;
    }

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle args);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Options by "category/name", as the native player keeps them until reset. */
    public final Map<String, Object> options = new HashMap<>();
    public String dataSource;
    public IMediaDataSource mediaDataSource;
    /** The head of the byte source, read before it is prepared. */
    public byte[] probed;
    public FileDescriptor fileDescriptor;
    public IAndroidIO androidIO;
    public Bundle mediaMeta;
    public long duration;
    public Object display;
    public FSSubtitlePreference subtitlePreference;
    public float subtitleDelay;
    public int scalingMode;
    public float leftVolume = 1, rightVolume = 1;
    public boolean looping;
    public boolean prepared;
    public boolean playing;
    public boolean released;
    public final Map<Integer, Integer> selectedTracks = new HashMap<>();
    private long positionMs;
    private long startedAt;
    private float speed = 1;

    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private OnInfoListener infoListener;
    private OnBufferingUpdateListener bufferingListener;
    private OnPreparedListener preparedListener;
    private OnVideoSizeChangedListener sizeListener;
    private OnNativeInvokeListener nativeInvokeListener;

    private final Runnable completion = new Runnable() {
        @Override public void run() {
            positionMs = duration;
            playing = false;
            if (completionListener != null) completionListener.onCompletion(FSPlayer.this);
        }
    };

    public void setOnErrorListener(OnErrorListener listener) { errorListener = listener; }
    public void setOnCompletionListener(OnCompletionListener listener) { completionListener = listener; }
    public void setOnInfoListener(OnInfoListener listener) { infoListener = listener; }
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) { bufferingListener = listener; }
    public void setOnPreparedListener(OnPreparedListener listener) { preparedListener = listener; }
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) { sizeListener = listener; }
    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) { nativeInvokeListener = listener; }

    public void setOption(int category, String name, String value) { options.put(category + "/" + name, value); }
    public void setOption(int category, String name, long value) { options.put(category + "/" + name, value); }

    public void setDataSource(String path) throws IOException { dataSource = path; }
    public void setDataSource(FileDescriptor descriptor) throws IOException { fileDescriptor = descriptor; }
    public void setDataSource(IMediaDataSource source) { mediaDataSource = source; }
    public void setAndroidIOCallback(IAndroidIO io) { androidIO = io; }

    public void prepareAsync() {
        if (dataSource == null && fileDescriptor == null && mediaDataSource == null) throw new IllegalStateException("No data source");
        if (mediaDataSource != null && probed == null) {
            probe(mediaDataSource);
            return;
        }
        handler.post(new Runnable() {
            @Override public void run() {
                if (released || prepared) return;
                prepared = true;
                if (!Long.valueOf(0).equals(options.get("4/start-on-prepared"))) start();
                if (preparedListener != null) preparedListener.onPrepared(FSPlayer.this);
                // 3: the first video frame is out, which only a source with video reports.
                if (playing && infoListener != null && hasVideo()) infoListener.onInfo(FSPlayer.this, 3, 0);
            }
        });
    }

    /** Reads a byte source's head off the main thread, as the native demuxer probes it; a failed read is an error. */
    private void probe(IMediaDataSource source) {
        new Thread(() -> {
            byte[] head = new byte[4096];
            try {
                int count = source.readAt(0, head, 0, head.length);
                handler.post(() -> {
                    if (released || mediaDataSource != source) return;
                    probed = Arrays.copyOf(head, Math.max(0, count));
                    prepareAsync();
                });
            } catch (IOException e) {
                handler.post(() -> {
                    if (!released && mediaDataSource == source && errorListener != null) errorListener.onError(FSPlayer.this, 1, 0);
                });
            }
        }).start();
    }

    public void start() {
        if (!prepared || playing) return;
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        scheduleCompletion();
    }

    public void pause() {
        positionMs = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, duration > 0 ? Math.min(positionMs, duration) : positionMs);
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void reset() {
        handler.removeCallbacksAndMessages(null);
        options.clear();
        dataSource = null;
        mediaDataSource = null;
        probed = null;
        fileDescriptor = null;
        androidIO = null;
        prepared = playing = false;
        positionMs = 0;
        selectedTracks.clear();
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        prepared = playing = false;
    }

    public boolean isPlaying() { return playing; }

    public long getCurrentPosition() {
        long position = positionMs + (playing ? (long) ((SystemClock.uptimeMillis() - startedAt) * speed) : 0);
        return duration > 0 ? Math.min(position, duration) : position;
    }

    public long getDuration() { return duration; }

    public float getSpeed() { return speed; }

    public void setSpeed(float speed) {
        positionMs = getCurrentPosition();
        startedAt = SystemClock.uptimeMillis();
        this.speed = speed;
        scheduleCompletion();
    }

    /** Completion is due when a playing position reaches a known duration. */
    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (playing && duration > 0) handler.postDelayed(completion, (long) ((duration - positionMs) / speed));
    }

    public long getTcpSpeed() { return 0; }

    public int getAudioSessionId() { return 0; }

    @Override public int getVideoWidth() { return 0; }

    @Override public int getVideoHeight() { return 0; }

    public Bundle getMediaMeta() { return mediaMeta; }

    public MediaInfo getMediaInfo() { return null; }

    /** Built from the media meta, as the native player does: 1 video, 2 audio, 3 subtitle. */
    public FSTrackInfo[] getTrackInfo() {
        FSMeta meta = FSMeta.parse(mediaMeta);
        if (meta == null) return new FSTrackInfo[0];
        FSTrackInfo[] tracks = new FSTrackInfo[meta.mStreams.size()];
        for (int i = 0; i < tracks.length; i++) {
            FSMeta.FSStreamMeta stream = meta.mStreams.get(i);
            tracks[i] = new FSTrackInfo(stream);
            tracks[i].setTrackType(trackType(stream));
        }
        return tracks;
    }

    private static int trackType(FSMeta.FSStreamMeta stream) {
        return "video".equals(stream.mType) ? 1 : "audio".equals(stream.mType) ? 2 : "timedtext".equals(stream.mType) || "subtitle".equals(stream.mType) ? 3 : 0;
    }

    private boolean hasVideo() {
        for (FSTrackInfo track : getTrackInfo()) if (track.getTrackType() == 1) return true;
        return false;
    }

    public void selectTrack(int index) {
        FSMeta meta = FSMeta.parse(mediaMeta);
        if (meta != null && index >= 0 && index < meta.mStreams.size()) selectedTracks.put(trackType(meta.mStreams.get(index)), index);
    }

    public void deselectTrack(int index) {
        selectedTracks.values().remove(index);
    }

    public int getSelectedTrack(int trackType) {
        Integer index = selectedTracks.get(trackType);
        return index == null ? -1 : index;
    }

    public void setSubtitlePreference(FSSubtitlePreference preference) { subtitlePreference = preference; }
    public void setSubtitleExtraDelay(float seconds) { subtitleDelay = seconds; }
    public void setScalingMode(int mode) { scalingMode = mode; }
    public void setVolume(float left, float right) { leftVolume = left; rightVolume = right; }
    public void setLooping(boolean looping) { this.looping = looping; }
    public void setDisplay(SurfaceHolder holder) { display = holder; }
    public void setSurface(Surface surface) { display = surface; }

    /** Nothing is rendered, so there is no frame to capture. */
    public Bitmap getSnapshot(int format) { return null; }
}
