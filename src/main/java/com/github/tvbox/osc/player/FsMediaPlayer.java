/*
 * Drives an FSPlayer instance behind the app's player abstraction. initPlayer creates the native
 * player and binds listeners, a setDataSource overload attaches a URL, descriptor or byte source,
 * and release hands the old player to a background thread. The generation counter is bumped by
 * initPlayer, reset and release. Listeners and posted error notifiers carry the generation they
 * were created under, and the handle methods drop any callback whose generation, player object or
 * released flag no longer matches. Chosen tracks are stored per source key in PreferenceStore and
 * re-applied by restoreTrackChoices.
 */
package com.github.tvbox.osc.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.base.ActivePlayer;
import androidx.base.ActivePlayers;
import androidx.base.AppRuntime;
import androidx.base.CodecUtil;
import androidx.base.DirectoryDataSource;
import androidx.base.DiscUtils;
import androidx.base.ErrorNotifier;
import androidx.base.IsoDataSource;
import androidx.base.ListenerAdapter;
import androidx.base.ParamsHolder;
import androidx.base.PreferenceStore;
import androidx.base.SourceInfo;
import androidx.base.SubtitleStyle;
import androidx.base.TrackGroups;
import androidx.base.TrackItem;

import com.boxplayer.R;
import com.debugly.fsplayer.player.FSMeta;
import com.debugly.fsplayer.player.FSPlayer;
import com.debugly.fsplayer.player.FSSubtitlePreference;
import com.debugly.fsplayer.player.IMediaPlayer;
import com.debugly.fsplayer.player.MediaInfo;
import com.debugly.fsplayer.player.misc.FSTrackInfo;
import com.debugly.fsplayer.player.misc.IMediaDataSource;
import com.orhanobut.hawk.Hawk;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import xyz.doikki.videoplayer.player.AbstractPlayer;

/**
 * FSPlayer-backed player; callbacks from superseded sessions are ignored by
 * comparing them with the current generation.
 */
@RequiresApi(Build.VERSION_CODES.N)
public final class FsMediaPlayer extends AbstractPlayer implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnVideoSizeChangedListener, FSPlayer.OnNativeInvokeListener, ActivePlayer {

    /**
     * Disposes an ISO wrapper if one is present and swallows dispose failures. ReleaseThread uses
     * it too, so both teardown paths treat a null source and a failing dispose the same way.
     */
    static void disposeIso(IsoDataSource source) {
        if (source != null) try { source.dispose(); } catch (IOException ignored) { }
    }

    private final Context mAppContext;
    /**
     * Error notifiers are posted here on the main thread. release and reset clear its whole queue,
     * so notifiers queued for an ended session never run.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public FSPlayer mMediaPlayer;
    /**
     * Assigned only after the player has accepted the source, so reset and release dispose only
     * sources that are actually in use.
     */
    private IsoDataSource isoDataSource;
    private FsDirectoryDataSource directoryDataSource;
    private int mBufferedPercent;
    /**
     * Session counter, compared against by callbacks and notifiers to tell whether they still
     * belong to the current session.
     */
    private int generation;
    private boolean released;
    /**
     * Set once an error notifier is queued for this session, so repeated failures post only one
     * until initPlayer or reset clears it.
     */
    private boolean errorPending;
    /**
     * Never null, because setPlaybackSourceInfo maps null to EMPTY; reads of fileName and label
     * need no null check.
     */
    private SourceInfo sourceInfo = SourceInfo.EMPTY;

    public FsMediaPlayer(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) throw new UnsupportedOperationException("FSPlayer requires API 24");
        mAppContext = context.getApplicationContext();
    }

    /**
     * Each listener is a fresh ListenerAdapter holding the generation at bind time, so once reset
     * or release bumps the counter its callbacks fail isCurrent. It must run after mMediaPlayer is
     * assigned, and reset calls it again to capture the new value. The native invoke listener is
     * this object itself and carries no generation.
     */
    private void bindCallbacks() {
        int sessionGeneration = generation;
        mMediaPlayer.setOnErrorListener(new ListenerAdapter(this, sessionGeneration));
        mMediaPlayer.setOnCompletionListener(new ListenerAdapter(this, sessionGeneration));
        mMediaPlayer.setOnInfoListener(new ListenerAdapter(this, sessionGeneration));
        mMediaPlayer.setOnBufferingUpdateListener(new ListenerAdapter(this, sessionGeneration));
        mMediaPlayer.setOnPreparedListener(new ListenerAdapter(this, sessionGeneration));
        mMediaPlayer.setOnVideoSizeChangedListener(new ListenerAdapter(this, sessionGeneration));
        mMediaPlayer.setOnNativeInvokeListener(this);
    }
    /**
     * Null track info counts as having no video.
     */
    private boolean isVideo() {
        FSTrackInfo[] tracks = mMediaPlayer.getTrackInfo();
        if (tracks == null) return false;
        // Track type 1 is video.
        for (FSTrackInfo track : tracks) if (track.getTrackType() == 1) return true;
        return false;
    }
    /**
     * Shows the toast only if the player is not released and no reset or re-init has happened
     * since currentGeneration was captured.
     */
    private void showUnsupportedDiscToastIfCurrent(int currentGeneration) {
        if (!released && generation == currentGeneration) {
            Toast.makeText(mAppContext, R.string.fs_disc_source_unsupported, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Stores selectedIndex for trackClass only when that class's list contains it. This lets
     * setTrack(int, String) call it for every class while only the matching class records the
     * choice.
     */
    private static void rememberTrack(List<TrackItem> tracks, int selectedIndex, String sourceKey, String trackClass) {
        for (TrackItem track : tracks) {
            if (track.index == selectedIndex) {
                PreferenceStore.put(trackKey(sourceKey, trackClass), selectedIndex);
                return;
            }
        }
    }
    /**
     * Captures the generation at the moment of failure and posts an ErrorNotifier carrying it. No
     * notifier is posted once released, or while one is already pending for this session.
     */
    private void reportError() {
        if (!released && !errorPending) {
            errorPending = true;
            int currentGeneration = generation;
            mainHandler.post(new ErrorNotifier(this, currentGeneration, 0));
        }
    }
    /**
     * Re-selects a stored index only when the stored value is an Integer and the current source
     * still has a track of this class with that index. Otherwise the stored choice is ignored.
     */
    private void restoreChoice(List<TrackItem> tracks, String sourceKey, String trackClass) {
        Object stored = PreferenceStore.get(trackKey(sourceKey, trackClass));
        if (!(stored instanceof Integer)) return;
        int selectedIndex = (Integer) stored;
        for (TrackItem track : tracks) {
            if (track.index == selectedIndex) { setTrack(track.index); return; }
        }
    }
    /**
     * Routes a byte source. A file name that looks like a disc is closed and reported as
     * unsupported. Without ISO the source goes straight to the player. With ISO it is wrapped in
     * IsoDataSource, registered as the IO callback and opened through the fixed bluray URL.
     */
    private void setByteDataSource(IMediaDataSource source, boolean isoAvailable) throws IOException {
        if (DiscUtils.isDiscSource(sourceInfo.fileName)) {
            source.close();
            unsupportedDiscSource();
            return;
        }
        if (!isoAvailable) { mMediaPlayer.setDataSource(source); return; }
        IsoDataSource isoSource = new IsoDataSource(source);
        try {
            mMediaPlayer.setAndroidIOCallback(isoSource);
            mMediaPlayer.setDataSource("bluray://ijkio:androidio:boxplayer-disc.iso");
            // Stored only after both calls succeed. On failure the wrapper is disposed here and
            // the exception rethrown, so the caller reports it.
            isoDataSource = isoSource;
        } catch (IOException | RuntimeException exception) {
            isoSource.dispose();
            throw exception;
        }
    }
    /**
     * Takes ownership of descriptor. Unless a ChannelDataSource has taken the stream and
     * descriptor, the finally block closes both, including when there is no player or an exception
     * was reported.
     */
    private void setOwnedDataSource(AssetFileDescriptor descriptor, boolean isoAvailable) {
        FileInputStream input = null;
        boolean handedOver = false;
        try {
            if (mMediaPlayer == null) return;
            if (descriptor == null) throw new FileNotFoundException("Missing asset descriptor");
            long length = descriptor.getDeclaredLength();
            // An undeclared length at start offset 0 falls back to getLength, which can still be
            // negative.
            if (length < 0 && descriptor.getStartOffset() == 0) length = descriptor.getLength();
            // Only a length that is still unknown at offset 0, without ISO, hands the raw file
            // descriptor to the player.
            if (!isoAvailable && length < 0 && descriptor.getStartOffset() == 0) {
                mMediaPlayer.setDataSource(descriptor.getFileDescriptor());
                return;
            }
            input = descriptor.createInputStream();
            FileChannel channel = input.getChannel();
            long offset = descriptor.getStartOffset();
            // Otherwise an unknown length runs from the start offset to the channel end; for
            // example, a 5000-byte channel at offset 1000 gives 4000.
            if (length < 0) length = channel.size() - offset;
            setByteDataSource(new ChannelDataSource(length, channel, offset, input, descriptor), isoAvailable);
            // The data source now owns the stream and the descriptor.
            handedOver = true;
        } catch (Exception exception) {
            reportError();
        } finally {
            if (!handedOver) {
                if (input != null) try { input.close(); } catch (IOException ignored) { }
                if (descriptor != null) try { descriptor.close(); } catch (IOException ignored) { }
            }
        }
    }
    /**
     * Builds one key per normalized source key and track class, so audio, video and subtitle
     * choices for the same source are stored separately.
     */
    private static String trackKey(String sourceKey, String trackClass) {
        return "fs-track:" + CodecUtil.normalize(sourceKey) + ":" + trackClass;
    }
    /**
     * Always queues a second notifier, with code 1, for this generation. This happens even when
     * reportError skipped posting because an error was already pending.
     */
    private void unsupportedDiscSource() {
        int currentGeneration = generation;
        reportError();
        mainHandler.post(new ErrorNotifier(this, currentGeneration, 1));
    }

    /**
     * Maps the app's subtitle style onto FSPlayer's preference. Scale is textSize / 24, so 36
     * gives 1.5. The bottom margin is bottomMargin times density as a fraction of screen height,
     * capped at 1: 40 at density 2 on a 1080-pixel screen gives 80 / 1080 ≈ 0.074. Math.max(1,
     * ...) keeps a zero height from dividing by zero. Colors pass through assColor before use.
     */
    @Override
    public void applySubtitleAppearance(SubtitleStyle style) {
        if (mMediaPlayer == null) return;
        FSSubtitlePreference preference = new FSSubtitlePreference();
        preference.Scale = style.textSize / 24F;
        DisplayMetrics metrics = mAppContext.getResources().getDisplayMetrics();
        float bottom = style.bottomMargin * metrics.density / Math.max(1, metrics.heightPixels);
        preference.BottomMargin = Math.min(1F, bottom);
        preference.FontName = style.fontType == 1 ? "serif" : style.fontType == 2 ? "monospace" : "sans-serif";
        preference.PrimaryColour = assColor(style.textColor == 1 ? 0xffffeb3b : style.textColor == 2 ? 0xffffb6c1 : 0xffffffff);
        preference.BackColour = assColor(style.backgroundStyle == 1 ? 0xa0000000 : 0x00000000);
        preference.ForceOverride = 1;
        mMediaPlayer.setSubtitlePreference(preference);
        // The delay is kept in milliseconds and given to the player in seconds, so 1500 becomes
        // 1.5.
        setSubtitleDelay(style.delayMs / 1000F);
    }
    @Override
    public void disableSubtitles() {
        if (mMediaPlayer == null) return;
        // Deselects every subtitle stream currently marked selected, one at a time.
        for (TrackItem track : getTrackInfo().subtitle) if (track.selected) mMediaPlayer.deselectTrack(track.index);
    }
    @Override public String getAudioDecoder() {
        MediaInfo info = mMediaPlayer == null ? null : mMediaPlayer.getMediaInfo();
        return info == null ? null : info.mAudioDecoder;
    }
    @Override public long getCurrentPosition() { return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition(); }
    @Override public long getDuration() { return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration(); }
    @Override public float getSpeed() { return mMediaPlayer == null ? 1F : mMediaPlayer.getSpeed(); }
    @Override public long getTcpSpeed() { return mMediaPlayer == null ? 0 : mMediaPlayer.getTcpSpeed(); }
    /**
     * Builds track groups from the parsed stream metadata. The types "timedtext" and "subtitle"
     * both go to the subtitle group, and streams of any other type are skipped. Without a player
     * or parsable metadata, the groups come back empty.
     */
    @Override
    public TrackGroups getTrackInfo() {
        TrackGroups trackGroups = new TrackGroups();
        if (mMediaPlayer == null) return trackGroups;
        FSMeta meta = FSMeta.parse(mMediaPlayer.getMediaMeta());
        if (meta == null) return trackGroups;
        for (FSMeta.FSStreamMeta streamMeta : meta.mStreams) {
            // Track types: 1 video, 2 audio, 3 subtitle.
            int trackClass;
            if ("audio".equalsIgnoreCase(streamMeta.mType)) trackClass = 2;
            else if ("video".equalsIgnoreCase(streamMeta.mType)) trackClass = 1;
            else if ("timedtext".equalsIgnoreCase(streamMeta.mType) || "subtitle".equalsIgnoreCase(streamMeta.mType)) trackClass = 3;
            else continue;
            FSTrackInfo native_track = new FSTrackInfo(streamMeta);
            native_track.setTrackType(trackClass);
            TrackItem track = new TrackItem();
            track.index = streamMeta.mIndex;
            track.language = native_track.getLanguage();
            track.languageName = native_track.getLanguage();
            track.info = native_track.getInfoInline();
            // A track is marked selected when the player's selected index for its class equals the
            // stream index.
            track.selected = mMediaPlayer.getSelectedTrack(trackClass) == streamMeta.mIndex;
            if (trackClass == 2) trackGroups.addAudio(track);
            else if (trackClass == 1) trackGroups.addVideo(track);
            else trackGroups.addSubtitle(track);
        }
        return trackGroups;
    }
    @Override public String getVideoDecoder() {
        MediaInfo info = mMediaPlayer == null ? null : mMediaPlayer.getMediaInfo();
        return info == null ? null : info.mVideoDecoder;
    }

    /**
     * Starts a new session. generation is bumped and released and errorPending cleared before the
     * player exists, so a construction failure is reported under the new session. If construction
     * throws a LinkageError or runtime exception, setup stops there with no options, listeners or
     * registration.
     */
    @Override
    public void initPlayer() {
        generation++;
        released = false;
        errorPending = false;
        try { mMediaPlayer = new FSPlayer(); }
        catch (LinkageError | RuntimeException exception) { reportError(); return; }
        Objects.requireNonNull(AppRuntime.current());
        FSPlayer.native_setLogLevel(8);
        setOptions();
        bindCallbacks();
        // Registered under the ActivePlayers class lock, which release also takes to remove it.
        synchronized (ActivePlayers.class) { ActivePlayers.players.add(this); }
    }
    @Override public boolean isPlaying() { return mMediaPlayer != null && mMediaPlayer.isPlaying(); }
    /**
     * Forwards prepared unconditionally. For a source without a video track it then also sends
     * info what=3, extra=0 itself, but only while this player is current and not released.
     */
    @Override
    public void onPrepared(IMediaPlayer player) {
        mPlayerEventListener.onPrepared();
        if (!released && mMediaPlayer == player && !isVideo()) mPlayerEventListener.onInfo(3, 0);
    }
    /**
     * Reads the size from the player rather than from the arguments, and drops any report where
     * either dimension is 0.
     */
    @Override
    public void onVideoSizeChanged(IMediaPlayer player, int width, int height, int videoSarNum, int videoSarDen) {
        int playerWidth = player.getVideoWidth(), playerHeight = player.getVideoHeight();
        if (playerWidth != 0 && playerHeight != 0) mPlayerEventListener.onVideoSizeChanged(playerWidth, playerHeight);
    }
    @Override public void pause() { if (mMediaPlayer == null) return; try { mMediaPlayer.pause(); } catch (IllegalStateException exception) { reportError(); } }
    @Override public void prepareAsync() { if (mMediaPlayer == null) return; try { mMediaPlayer.prepareAsync(); } catch (IllegalStateException exception) { reportError(); } }
    /**
     * Order matters here. The player leaves the registry, released is set and generation bumped so
     * queued callbacks and notifiers fail their checks, and the handler queue is cleared before
     * the listeners are detached. The fields are cleared before ReleaseThread starts, so later
     * calls on this object see no player and the thread alone owns the old player and its sources.
     */
    @Override public void release() {
        synchronized (ActivePlayers.class) { ActivePlayers.players.remove(this); }
        released = true;
        generation++;
        mainHandler.removeCallbacksAndMessages(null);
        if (mMediaPlayer == null) return;
        mMediaPlayer.setOnErrorListener(null); mMediaPlayer.setOnCompletionListener(null);
        mMediaPlayer.setOnInfoListener(null); mMediaPlayer.setOnBufferingUpdateListener(null);
        mMediaPlayer.setOnPreparedListener(null); mMediaPlayer.setOnVideoSizeChangedListener(null);
        FSPlayer player = mMediaPlayer;
        IsoDataSource isoSource = isoDataSource;
        FsDirectoryDataSource directorySource = directoryDataSource;
        isoDataSource = null;
        directoryDataSource = null;
        mMediaPlayer = null;
        mBufferedPercent = 0;
        player.setOnNativeInvokeListener(null);
        new ReleaseThread(player, isoSource, directorySource).start();
    }
    /**
     * Does nothing, and does not bump generation, when there is no player. Otherwise it bumps
     * generation before resetting so callbacks from the old source are dropped. It then disposes
     * the ISO and directory sources and re-binds listeners with the new generation before applying
     * options again.
     */
    @Override public void reset() {
        if (mMediaPlayer == null) return;
        generation++;
        mainHandler.removeCallbacksAndMessages(null);
        errorPending = false;
        mBufferedPercent = 0;
        mMediaPlayer.reset();
        disposeIso(isoDataSource);
        isoDataSource = null;
        if (directoryDataSource != null) directoryDataSource.dispose();
        directoryDataSource = null;
        bindCallbacks();
        setOptions();
    }
    /**
     * Restores the stored audio and video choices, and subtitles only when supportsSubtitle is
     * true. Nothing happens without a player or with a null or empty key.
     */
    @Override public void restoreTrackChoices(String sourceKey, boolean supportsSubtitle) {
        if (mMediaPlayer == null || sourceKey == null || sourceKey.isEmpty()) return;
        TrackGroups tracks = getTrackInfo();
        restoreChoice(tracks.audio, sourceKey, "audio");
        restoreChoice(tracks.video, sourceKey, "video");
        if (supportsSubtitle) restoreChoice(tracks.subtitle, sourceKey, "subtitle");
    }
    @Override public void seekTo(long timeMs) { if (mMediaPlayer == null) return; try { mMediaPlayer.seekTo(timeMs); } catch (IllegalStateException exception) { reportError(); } }

    /**
     * Any exception during setup is funneled into reportError instead of propagating.
     */
    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        if (mMediaPlayer == null) return;
        try {
            Map<String, String> allowed = new LinkedHashMap<>();
            // Filters the headers. Null names and the two TVBox headers are dropped, a non-empty
            // User-Agent becomes the user_agent option, and all other headers are kept in their
            // original order.
            if (headers != null) for (Map.Entry<String, String> header : headers.entrySet()) {
                String name = header.getKey();
                if (name == null || "TVBox-Live-Stream".equalsIgnoreCase(name) || "TVBox-Format".equalsIgnoreCase(name)) continue;
                if ("User-Agent".equalsIgnoreCase(name)) { if (!TextUtils.isEmpty(header.getValue())) mMediaPlayer.setOption(1, "user_agent", header.getValue()); }
                else allowed.put(name, header.getValue());
            }
            Uri uri = Uri.parse(path);
            // A disc path over http or https is rejected before any attempt to open it.
            if (DiscUtils.isDiscSource(path) && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) { unsupportedDiscSource(); return; }
            // content and android.resource URIs are opened as descriptors through the content
            // resolver. For content URIs, a readable display name replaces the file name in
            // sourceInfo while keeping its label. Query failures are ignored, so opening the
            // source still proceeds.
            if ("android.resource".equals(uri.getScheme()) || "content".equals(uri.getScheme())) {
                if ("content".equals(uri.getScheme())) try (Cursor cursor = mAppContext.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (index >= 0 && !TextUtils.isEmpty(cursor.getString(index))) sourceInfo = new SourceInfo(cursor.getString(index), sourceInfo.label);
                    }
                } catch (RuntimeException ignored) { }
                // Checked again after the lookup, since the display name can reveal a disc image
                // that the path did not.
                if (DiscUtils.isDiscSource(path) || DiscUtils.isDiscSource(sourceInfo.fileName)) { unsupportedDiscSource(); return; }
                setOwnedDataSource(mAppContext.getContentResolver().openAssetFileDescriptor(uri, "r"), DiscUtils.shouldUseIso(path, Hawk.get("play_force_iso", false), sourceInfo));
                return;
            }
            StringBuilder input = new StringBuilder();
            // Joins the kept headers as "Name: value\r\n" lines, with null values written as
            // empty. For example, Referer=x and Cookie=null give "Referer: x\r\nCookie: \r\n".
            for (Map.Entry<String, String> header : allowed.entrySet()) input.append(header.getKey()).append(": ").append(header.getValue() == null ? "" : header.getValue()).append("\r\n");
            mMediaPlayer.setOption(1, "headers", input.toString());
            // The ISO flag passed on is true only when play_force_iso is on and
            // ParamsHolder.find(headers) is not Boolean.TRUE.
            mMediaPlayer.setDataSource(DiscUtils.resolveDataSourceUrl(path, Boolean.TRUE.equals(ParamsHolder.find(headers)) || !Hawk.get("play_force_iso", false) ? false : true, sourceInfo));
        } catch (Exception exception) { reportError(); }
    }
    @Override public void setDisplay(SurfaceHolder surfaceHolder) { if (mMediaPlayer != null) mMediaPlayer.setDisplay(surfaceHolder); }
    @Override public void setLooping(boolean looping) { if (mMediaPlayer != null) mMediaPlayer.setLooping(looping); }
    /**
     * Runs after creation and after every reset. The protocol whitelist includes bluray and ijkio,
     * the schemes of the disc URL used in setByteDataSource.
     */
    @Override
    public void setOptions() {
        if (mMediaPlayer == null) return;
        mMediaPlayer.setOption(4, "start-on-prepared", 1L);
        mMediaPlayer.setOption(4, "mediacodec-all-videos", 1L);
        mMediaPlayer.setOption(1, "safe", 0L);
        mMediaPlayer.setOption(1, "protocol_whitelist", "concat,async,cache,crypto,file,http,https,tcp,tls,udp,rtp,srtp,rtsp,rtmp,ftp,ftps,pipe,data,bluray,dvd,smb,smb2,ijkio,ijkmediadatasource,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,ijkurlhook");
    }
    @Override public void setSpeed(float speed) { if (mMediaPlayer != null) mMediaPlayer.setSpeed(speed); }
    @Override public void setSurface(Surface surface) { if (mMediaPlayer != null) mMediaPlayer.setSurface(surface); }
    @Override public void setTrack(int trackIndex) { if (mMediaPlayer != null) mMediaPlayer.selectTrack(trackIndex); }
    /**
     * Maps scale index 5 to mode 1, indices 1, 2 and 3 to mode 2, and any other index to mode 0.
     */
    @Override public void setVideoScale(int scaleIndex) {
        if (mMediaPlayer == null) return;
        int mode = scaleIndex == 5 ? 1
                : scaleIndex == 3 || scaleIndex == 1 || scaleIndex == 2
                        ? 2 : 0;
        mMediaPlayer.setScalingMode(mode);
    }
    @Override public void setVolume(float leftVolume, float rightVolume) { if (mMediaPlayer != null) mMediaPlayer.setVolume(leftVolume, rightVolume); }
    @Override public void start() { if (mMediaPlayer == null) return; try { mMediaPlayer.start(); } catch (IllegalStateException exception) { reportError(); } }
    @Override public void stop() { if (mMediaPlayer == null) return; try { mMediaPlayer.stop(); } catch (IllegalStateException exception) { reportError(); } }
    /**
     * Checks the selected subtitle stream's codec name, lowercased, for "pgs", "dvd", "dvb" and
     * "xsub", so "hdmv_pgs_subtitle" gives false. Missing metadata, or no stream with the selected
     * index, also gives false.
     */
    public boolean supportsNativeTextAppearance() {
        if (mMediaPlayer == null) return false;
        FSMeta meta = FSMeta.parse(mMediaPlayer.getMediaMeta());
        if (meta == null) return false;
        int selectedIndex = mMediaPlayer.getSelectedTrack(3);
        // Bitmap subtitle codecs cannot be restyled.
        for (FSMeta.FSStreamMeta stream : meta.mStreams) if (stream.mIndex == selectedIndex) {
            String codec = stream.mCodecName == null ? "" : stream.mCodecName.toLowerCase(Locale.ROOT);
            return !codec.contains("pgs") && !codec.contains("dvd") && !codec.contains("dvb") && !codec.contains("xsub");
        }
        return false;
    }
    /**
     * Records the choice before selecting it. Because rememberTrack stores only under a class
     * whose list contains the index, one call covers audio, subtitle and video.
     */
    @Override
    public void setTrack(int trackIndex, String sourceKey) {
        if (mMediaPlayer == null) return;
        if (sourceKey != null && !sourceKey.isEmpty()) {
            TrackGroups trackGroups = getTrackInfo();
            rememberTrack(trackGroups.audio, trackIndex, sourceKey, "audio");
            rememberTrack(trackGroups.subtitle, trackIndex, sourceKey, "subtitle");
            rememberTrack(trackGroups.video, trackIndex, sourceKey, "video");
        }
        setTrack(trackIndex);
    }
    /**
     * Duplicates the caller's file descriptor into a new AssetFileDescriptor with the same start
     * offset and declared length. The caller keeps its own descriptor, while setOwnedDataSource
     * owns and closes the copy. The ISO decision uses an empty path, so only play_force_iso and
     * sourceInfo decide it.
     */
    @Override public void setDataSource(AssetFileDescriptor fileDescriptor) {
        try {
            if (fileDescriptor == null) throw new FileNotFoundException("Missing asset descriptor");
            AssetFileDescriptor owned = new AssetFileDescriptor(ParcelFileDescriptor.dup(fileDescriptor.getFileDescriptor()), fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());
            setOwnedDataSource(owned, DiscUtils.shouldUseIso("", Hawk.get("play_force_iso", false), sourceInfo));
        } catch (Exception exception) { reportError(); }
    }
    /**
     * A DirectoryDataSource whose location is a disc is served through an FsDirectoryDataSource IO
     * callback when that is supported; otherwise it is closed and reported as unsupported. The
     * callback is stored only after the player accepts it, and is disposed on failure. Every other
     * source is wrapped so FSPlayer can read it as bytes.
     */
    @Override
    public void setDataSource(tv.danmaku.ijk.media.player.misc.IMediaDataSource mediaDataSource) {
        if (mMediaPlayer == null) return;
        if (mediaDataSource instanceof DirectoryDataSource && DiscUtils.isDiscSource(((DirectoryDataSource) mediaDataSource).location)) {
            if (!FsDirectoryDataSource.isSupported()) { ((DirectoryDataSource) mediaDataSource).close(); unsupportedDiscSource(); return; }
            FsDirectoryDataSource callback = new FsDirectoryDataSource((DirectoryDataSource) mediaDataSource);
            try {
                mMediaPlayer.setAndroidIOCallback(callback);
                mMediaPlayer.setDataSource(FsDirectoryDataSource.URL);
                directoryDataSource = callback;
            } catch (IOException | RuntimeException exception) { callback.dispose(); reportError(); }
            return;
        }
        try { setByteDataSource(new WrappedDataSource(mediaDataSource), DiscUtils.shouldUseIso("", Hawk.get("play_force_iso", false), sourceInfo)); }
        catch (Exception exception) { reportError(); }
    }

    /**
     * Static entry point that takes the owner and a generation captured earlier. The toast appears
     * only if that session is still current.
     */
    public static void showUnsupportedDiscToast(FsMediaPlayer owner, int sessionGeneration) {
        owner.showUnsupportedDiscToastIfCurrent(sessionGeneration);
    }

    /** Converts Android's ARGB subtitle color to libass' alpha-inverted ABGR value. */
    private static int assColor(int argb) {
        // For example, 0xffffeb3b gives 0x003bebff and 0xa0000000 gives 0x5f000000. The new alpha
        // is 0xFF minus the source alpha, and the red and blue bytes trade places.
        return ((0xFF - (argb >>> 24)) << 24)
                | ((argb & 0x00FF0000) >>> 16)
                | (argb & 0x0000FF00)
                | ((argb & 0x000000FF) << 16);
    }
    /**
     * Static entry points that take the owning player and the generation captured at bind time.
     * Each forwards to a handle method that drops the call unless isCurrent holds.
     */
    public static void dispatchBufferingUpdate(FsMediaPlayer player, int generation, IMediaPlayer mediaPlayer, int percent) { player.handleBufferingUpdate(generation, mediaPlayer, percent); }
    public static void dispatchCompletion(FsMediaPlayer player, int generation, IMediaPlayer mediaPlayer) { player.handleCompletion(generation, mediaPlayer); }
    public static boolean dispatchError(FsMediaPlayer player, int generation, IMediaPlayer mediaPlayer, int what, int extra) { return player.handleError(generation, mediaPlayer, what, extra); }
    public static boolean dispatchInfo(FsMediaPlayer player, int generation, IMediaPlayer mediaPlayer, int what, int extra) { return player.handleInfo(generation, mediaPlayer, what, extra); }
    public static void dispatchPrepared(FsMediaPlayer player, int generation, IMediaPlayer mediaPlayer) { player.handlePrepared(generation, mediaPlayer); }
    public static void dispatchVideoSizeChanged(FsMediaPlayer player, int generation, IMediaPlayer mediaPlayer, int width, int height, int videoSarNum, int videoSarDen) { player.handleVideoSizeChanged(generation, mediaPlayer, width, height, videoSarNum, videoSarDen); }
    public static void notifyPlayerError(FsMediaPlayer player, int generation) { player.notifyPlayerErrorIfCurrent(generation); }

    /**
     * A callback is current only while the player is not released, the generation is unchanged and
     * the callback comes from the player object now held. A callback from a replaced player is
     * therefore dropped.
     */
    private boolean isCurrent(IMediaPlayer mediaPlayer, int currentGeneration) {
        return !released && generation == currentGeneration && mMediaPlayer == mediaPlayer;
    }
    /**
     * Stale error and info callbacks return true, so they count as handled without reaching
     * onError or onInfo.
     */
    private boolean handleError(int currentGeneration, IMediaPlayer mediaPlayer, int what, int extra) {
        return !isCurrent(mediaPlayer, currentGeneration) || onError(mediaPlayer, what, extra);
    }
    private void handleCompletion(int currentGeneration, IMediaPlayer mediaPlayer) {
        if (isCurrent(mediaPlayer, currentGeneration)) onCompletion(mediaPlayer);
    }
    private boolean handleInfo(int currentGeneration, IMediaPlayer mediaPlayer, int what, int extra) {
        return !isCurrent(mediaPlayer, currentGeneration) || onInfo(mediaPlayer, what, extra);
    }
    private void handleBufferingUpdate(int currentGeneration, IMediaPlayer mediaPlayer, int percent) {
        if (isCurrent(mediaPlayer, currentGeneration)) onBufferingUpdate(mediaPlayer, percent);
    }
    private void handlePrepared(int currentGeneration, IMediaPlayer mediaPlayer) {
        if (isCurrent(mediaPlayer, currentGeneration)) onPrepared(mediaPlayer);
    }
    private void handleVideoSizeChanged(int currentGeneration, IMediaPlayer mediaPlayer, int width, int height, int videoSarNum, int videoSarDen) {
        if (isCurrent(mediaPlayer, currentGeneration)) onVideoSizeChanged(mediaPlayer, width, height, videoSarNum, videoSarDen);
    }
    /**
     * Forwards onError only while not released, in the same generation and with a listener
     * attached.
     */
    private void notifyPlayerErrorIfCurrent(int currentGeneration) {
        if (!released && generation == currentGeneration && mPlayerEventListener != null) mPlayerEventListener.onError();
    }

    /**
     * Last value stored by onBufferingUpdate; reset and release set it back to 0.
     */
    @Override public int getBufferedPercentage() { return mBufferedPercent; }
    @Override public int getPlaybackAudioSessionId() { return mMediaPlayer == null ? 0 : mMediaPlayer.getAudioSessionId(); }
    /**
     * Lets a caller capture the current session's counter to compare later.
     */
    @Override public int getSessionGeneration() { return generation; }
    @Override public Bitmap getSnapshot() { return mMediaPlayer == null ? null : mMediaPlayer.getSnapshot(1); }

    // IMediaPlayer listener contract.
    @Override public void onBufferingUpdate(IMediaPlayer player, int percent) { mBufferedPercent = percent; }
    @Override public void onCompletion(IMediaPlayer player) { mPlayerEventListener.onCompletion(); }
    /**
     * Every native error goes through reportError, which posts at most one notifier per session,
     * and the error is always reported as handled.
     */
    @Override public boolean onError(IMediaPlayer player, int what, int extra) { reportError(); return true; }
    @Override public boolean onInfo(IMediaPlayer player, int what, int extra) { mPlayerEventListener.onInfo(what, extra); return true; }
    /**
     * Accepts every native invoke request without acting on it.
     */
    @Override public boolean onNativeInvoke(int what, Bundle args) { return true; }
    @Override public void setPlaybackSourceInfo(SourceInfo sourceInfo) { this.sourceInfo = sourceInfo == null ? SourceInfo.EMPTY : sourceInfo; }

    public void setSubtitleDelay(float seconds) {
        if (mMediaPlayer != null) mMediaPlayer.setSubtitleExtraDelay(seconds);
    }

    /** The chapter start times (µs) the player found in the source; none when it lists none or is unread. */
    public long[] getChapterStartsUs() {
        FSMeta meta = mMediaPlayer == null ? null : FSMeta.parse(mMediaPlayer.getMediaMeta());
        return meta == null ? new long[0] : meta.mChapterStartsUs;
    }

}
