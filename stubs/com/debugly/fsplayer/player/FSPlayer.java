package com.debugly.fsplayer.player;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.debugly.fsplayer.player.misc.FSTrackInfo;
import com.debugly.fsplayer.player.misc.IAndroidIO;
import com.debugly.fsplayer.player.misc.IMediaDataSource;

import org.jaudiotagger.audio.AudioFileIO;
import org.mp4parser.BoxParser;
import org.mp4parser.IsoFile;
import org.mp4parser.ParsableBox;
import org.mp4parser.PropertyBoxParserImpl;
import org.mp4parser.boxes.UnknownBox;
import org.mp4parser.boxes.iso14496.part12.MediaBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.tools.Path;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for FSPlayer, a native (JNI) player no registry serves. It decodes nothing: it records
 * what it is told, reports prepared (starting itself unless "start-on-prepared" is 0), the first
 * video frame and completion, and keeps a position that follows start, pause, seekTo and speed. What the native
 * demuxer learns on prepare (duration, streams, video size, chapters) it reads from a local file or byte source
 * with served parsers: isoparser for MP4/M4A/MOV, jaudiotagger for MP3/FLAC/OGG/WAV; a URL, a disc or a
 * source they cannot parse leaves it unknown, and one whose first bytes cannot be read reports an error. A
 * local source is all buffered once prepared.
 */
public class FSPlayer implements IMediaPlayer {
    public static int logLevel;
    /** Boxes the demuxer looks at first: an MP4 or QuickTime file starts with one of them. */
    static final List<String> ISO_BOXES = Arrays.asList("ftyp", "moov", "mdat", "wide", "free");
    /** Held so its level stays: jaudiotagger tells each chunk it reads at INFO. */
    static final Logger TAG_LOG = Logger.getLogger("org.jaudiotagger");

    static {
        TAG_LOG.setLevel(Level.WARNING);
    }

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
    public FileDescriptor fileDescriptor;
    public IAndroidIO androidIO;
    public Bundle mediaMeta;
    public long duration;
    public int videoWidth, videoHeight;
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
        handler.post(new Runnable() {
            @Override public void run() {
                if (released || prepared) return;
                boolean local;
                try {
                    local = probe();
                } catch (IOException e) {
                    // A source whose first bytes cannot be read fails to open, as with the native demuxer.
                    if (errorListener != null) errorListener.onError(FSPlayer.this, 1, 0);
                    return;
                }
                prepared = true;
                if (videoWidth > 0 && sizeListener != null) sizeListener.onVideoSizeChanged(FSPlayer.this, videoWidth, videoHeight, 1, 1);
                if (!Long.valueOf(0).equals(options.get("4/start-on-prepared"))) start();
                if (preparedListener != null) preparedListener.onPrepared(FSPlayer.this);
                if (local && bufferingListener != null) bufferingListener.onBufferingUpdate(FSPlayer.this, 100);
                // 3: the first video frame is out, which only a source with video reports.
                if (playing && infoListener != null && hasVideo()) infoListener.onInfo(FSPlayer.this, 3, 0);
            }
        });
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
        fileDescriptor = null;
        androidIO = null;
        prepared = playing = false;
        positionMs = 0;
        selectedTracks.clear();
        mediaMeta = null;
        duration = 0;
        videoWidth = videoHeight = 0;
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

    @Override public int getVideoWidth() { return videoWidth; }

    @Override public int getVideoHeight() { return videoHeight; }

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

    /**
     * Reads what the demuxer would from a local file or byte source into the duration, the media meta
     * ("streams", "chapters") and the video size, and opens the first stream of each type; a meta set before
     * stays when the source cannot be parsed. True when the source is local (a descriptor is not read).
     */
    private boolean probe() throws IOException {
        boolean path = dataSource != null && (dataSource.startsWith("file:") || !dataSource.contains("://"));
        File file = path ? new File(dataSource.startsWith("file:") ? Uri.parse(dataSource).getPath() : dataSource) : null;
        // A local path that is no file, or a file with no bytes, fails to open, as with the native demuxer.
        if (file != null && (!file.isFile() || file.length() == 0)) throw new FileNotFoundException(dataSource);
        try (SeekableByteChannel channel = file != null ? FileChannel.open(file.toPath()) : mediaDataSource != null ? new SourceChannel(mediaDataSource) : null) {
            if (channel == null) return fileDescriptor != null;
            ByteBuffer head = ByteBuffer.allocate(8);
            while (head.hasRemaining() && channel.read(head) > 0) { }
            parse(file, channel, head.array());
        }
        return true;
    }

    /** The probe's parse of a source whose first bytes are read: what it cannot parse is left unknown. */
    private void parse(File file, SeekableByteChannel channel, byte[] bytes) {
        File copy = null;
        try {
            String first = new String(bytes, 0, 4, StandardCharsets.ISO_8859_1);
            ArrayList<Bundle> streams = new ArrayList<>();
            long[] chapters = {};
            if (ISO_BOXES.contains(new String(bytes, 4, 4, StandardCharsets.ISO_8859_1))) {
                chapters = readIso(channel.position(0), streams);
            } else {
                String format = first.equals("fLaC") ? "flac" : first.equals("OggS") ? "ogg" : first.equals("RIFF") ? "wav"
                        : first.startsWith("ID3") || (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xE0) == 0xE0 ? "mp3" : null;
                if (format == null) return;
                if (file == null) {
                    // jaudiotagger reads files only.
                    copy = file = File.createTempFile("fsplayer", "." + format);
                    Files.copy(Channels.newInputStream(channel.position(0)), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                duration = Math.round(AudioFileIO.readAs(file, format).getAudioHeader().getPreciseTrackLength() * 1000);
                streams.add(stream("audio", null));
            }
            mediaMeta = new Bundle();
            mediaMeta.putParcelableArrayList("streams", streams);
            mediaMeta.putLongArray("chapters", chapters);
            // The last pick of a type stands, so this opens the first stream of each.
            for (int i = streams.size() - 1; i >= 0; i--) selectTrack(i);
        } catch (Exception unreadable) {
            // Left unknown, as when the demuxer cannot open the source.
        } finally {
            if (copy != null) copy.delete();
        }
    }

    /** An MP4/MOV's duration, tracks (in order, as streams) and video size; returns its chapter starts (µs). */
    private long[] readIso(SeekableByteChannel channel, ArrayList<Bundle> streams) throws IOException {
        Properties boxes = new Properties(new PropertyBoxParserImpl().mapping);
        // isoparser reads a QuickTime text entry (a chapter track's) past its end, and copies the media data
        // into a temporary file; the demuxer needs neither here.
        boxes.setProperty("stsd-text", UnknownBox.class.getName() + "(type)");
        boxes.setProperty("mdat", SkippedBox.class.getName());
        MovieBox movie = new IsoFile(channel, new PropertyBoxParserImpl(boxes)).getMovieBox();
        duration = movie.getMovieHeaderBox().getDuration() * 1000 / movie.getMovieHeaderBox().getTimescale();
        // A track that another names in its "chap" reference holds the chapters: one text sample each.
        HashSet<Long> chapterTracks = new HashSet<>();
        for (TrackBox track : movie.getBoxes(TrackBox.class)) {
            UnknownBox chap = Path.getPath(track, "tref/chap");
            for (ByteBuffer ids = chap == null ? null : chap.getData().duplicate().rewind(); ids != null && ids.remaining() >= 4; ) chapterTracks.add(ids.getInt() & 0xFFFFFFFFL);
        }
        ArrayList<Long> chapters = new ArrayList<>();
        for (TrackBox track : movie.getBoxes(TrackBox.class)) {
            MediaBox media = track.getMediaBox();
            String handler = media.getHandlerBox().getHandlerType();
            boolean chapterTrack = chapterTracks.contains(track.getTrackHeaderBox().getTrackId());
            String type = chapterTrack ? "data" : "vide".equals(handler) ? "video" : "soun".equals(handler) ? "audio"
                    : Arrays.asList("sbtl", "subt", "text").contains(handler) ? "timedtext" : "data";
            streams.add(stream(type, media.getMediaHeaderBox().getLanguage()));
            if ("video".equals(type) && videoWidth == 0) {
                videoWidth = (int) track.getTrackHeaderBox().getWidth();
                videoHeight = (int) track.getTrackHeaderBox().getHeight();
            }
            if (!chapterTrack) continue;
            long time = 0, timescale = media.getMediaHeaderBox().getTimescale();
            for (TimeToSampleBox.Entry entry : track.getSampleTableBox().getTimeToSampleBox().getEntries()) {
                for (long i = 0; i < entry.getCount(); i++, time += entry.getDelta()) chapters.add(time * 1000000 / timescale);
            }
        }
        return chapters.stream().mapToLong(Long::longValue).toArray();
    }

    private static Bundle stream(String type, String language) {
        Bundle stream = new Bundle();
        stream.putString("type", type);
        stream.putString("language", language);
        return stream;
    }

    /** An mdat box stepped over, not read. */
    public static final class SkippedBox implements ParsableBox {
        long size;

        @Override public String getType() { return "mdat"; }
        @Override public long getSize() { return size; }
        @Override public void getBox(WritableByteChannel channel) { throw new UnsupportedOperationException(); }

        @Override
        public void parse(ReadableByteChannel channel, ByteBuffer header, long contentSize, BoxParser parser) throws IOException {
            size = header.limit() + contentSize;
            SeekableByteChannel seekable = (SeekableByteChannel) channel;
            seekable.position(seekable.position() + contentSize);
        }
    }

    /** A byte source as a read-only channel; closing it leaves the source open for playback. */
    static final class SourceChannel implements SeekableByteChannel {
        final IMediaDataSource source;
        long position;

        SourceChannel(IMediaDataSource source) {
            this.source = source;
        }

        @Override
        public int read(ByteBuffer target) throws IOException {
            byte[] bytes = new byte[target.remaining()];
            int read = source.readAt(position, bytes, 0, bytes.length);
            if (read <= 0) return -1;
            target.put(bytes, 0, read);
            position += read;
            return read;
        }

        @Override public long position() { return position; }
        @Override public SeekableByteChannel position(long position) { this.position = position; return this; }
        @Override public long size() throws IOException { return source.getSize(); }
        @Override public int write(ByteBuffer source) { throw new NonWritableChannelException(); }
        @Override public SeekableByteChannel truncate(long size) { throw new NonWritableChannelException(); }
        @Override public boolean isOpen() { return true; }
        @Override public void close() { }
    }
}
