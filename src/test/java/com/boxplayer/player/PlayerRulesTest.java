/*
 * Checks how MyVideoView hands different sources through FsMediaPlayer to FSPlayer. Content URIs
 * are read as bytes, disc images and disc folders are opened by their root, and a remote disc
 * folder is refused with a toast. view() builds a view with the FsMediaPlayer factory, sets a URL
 * or a DirectoryDataSource, starts it and idles the main looper so the posted prepare runs; fs()
 * reaches the FSPlayer inside. The other tests check that track choices are remembered per source
 * and that a backend restart keeps position, pause and tracks.
 */
package com.boxplayer.player;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import androidx.base.DirectoryDataSource;
import androidx.base.IsoDataSource;

import com.debugly.fsplayer.player.FSPlayer;
import com.debugly.fsplayer.player.misc.IAndroidIO;
import com.github.tvbox.osc.player.FsMediaPlayer;
import com.github.tvbox.osc.player.MyVideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** Serves the files of one folder as content://media.test/NAME, named by their file names. */
    public static class FolderProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; it must be set before
         * any URI is opened.
         */
        static File root;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the display-name column is answered, with the URI's last segment, so the player
            // sees names such as film.iso.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(root, uri.getLastPathSegment());
            // Opens the whole file read-only, from offset 0 to its length.
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    MyVideoView view(Object source) {
        MyVideoView view = new MyVideoView(RuntimeEnvironment.getApplication());
        view.setPlayerFactory(FsMediaPlayer::new);
        // Anything that is not a String must be a DirectoryDataSource, or the cast throws.
        if (source instanceof String) view.setUrl((String) source, null);
        else view.setMediaDataSource((DirectoryDataSource) source);
        view.start();
        // idle() runs the prepare the player posted with no delay, so the view is prepared when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    static FSPlayer fs(MyVideoView view) {
        return ((FsMediaPlayer) view.getMediaPlayer()).mMediaPlayer;
    }

    @Test
    public void contentUrisImagesAndDiscFoldersTakeTheirRoutes() throws Exception {
        // Sixteen bytes that match no known header: the first four are no audio signature, and
        // bytes 4 to 7 name no MP4 box.
        byte[] bytes = "0123456789abcdef".getBytes();
        Files.write(folder.newFile("clip.mp4").toPath(), bytes);
        Files.write(folder.newFile("film.iso").toPath(), bytes);
        // A silent 8 kHz 8-bit mono WAV of 2 s, written here.
        ByteBuffer wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        // The chunk size is 36 plus the data. It is followed by a 16-byte fmt chunk for PCM, 1
        // channel, 8000 samples/s, 8000 bytes/s, 1-byte blocks of 8 bits, and then 16000 data
        // bytes. At 8000 bytes a second, 16000 bytes is 2 s, the 2000 ms asserted below.
        wav.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(16000);
        Files.write(folder.newFile("tone.wav").toPath(), wav.array());
        FolderProvider.root = folder.getRoot();
        // Registers the provider under media.test after root is set; the URIs below name that
        // authority.
        Robolectric.buildContentProvider(FolderProvider.class).create("media.test");

        // A content URI is read through its descriptor, as bytes.
        FSPlayer clip = fs(view("content://media.test/clip.mp4"));
        // The content URI is not passed to the player as a path; the player reads it through a
        // byte source instead, 16 bytes long.
        assertNull(clip.dataSource);
        byte[] read = new byte[4];
        assertEquals(16, clip.mediaDataSource.getSize());
        // Reading 4 bytes from offset 3 of 0123456789abcdef gives 3456.
        assertEquals(4, clip.mediaDataSource.readAt(3, read, 0, 4));
        assertArrayEquals("3456".getBytes(), read);
        // Bytes that name no format tell nothing but that they are all there.
        assertEquals(0, clip.getDuration());
        assertNull(clip.getMediaMeta());
        assertEquals(100, view("content://media.test/clip.mp4").getBufferedPercentage());
        // A file it reads gives its length and its one audio stream, opened.
        FSPlayer tone = fs(view("content://media.test/tone.wav"));
        // 2000 ms is the length the header above works out to; the single stream is audio (type 2)
        // and, as the first of its type, the one opened.
        assertEquals(2000, tone.getDuration());
        assertEquals(2, tone.getTrackInfo()[0].getTrackType());
        assertEquals(0, tone.getSelectedTrack(2));

        // One named .iso is an image read through the IO callback, which answers AVSEEK_SIZE.
        FSPlayer image = fs(view("content://media.test/film.iso"));
        // An image reached by content URI has no path to name, so the player opens it through the
        // Android IO callback.
        assertEquals("bluray://ijkio:androidio:boxplayer-disc.iso", image.dataSource);
        IAndroidIO io = image.androidIO;
        assertTrue(io instanceof IsoDataSource);
        // 0x10000 as the whence value is FFmpeg's AVSEEK_SIZE, and the answer is the image's 16
        // bytes.
        assertEquals(16, io.seek(0, 0x10000));
        // Seeking to 10 and reading 4 gives abcd, bytes 10 to 13.
        io.seek(10, 0);
        assertEquals(4, io.read(read, 4));
        assertArrayEquals("abcd".getBytes(), read);

        // Image files and disc folders (or their BDMV) open by the disc's root.
        File film = new File(folder.getRoot(), "Film");
        assertTrue(new File(film, "BDMV").mkdirs());
        String isoPath = new File(folder.getRoot(), "film.iso").getPath();
        assertEquals("bluray://" + isoPath, fs(view(isoPath)).dataSource);
        assertEquals("bluray://" + film.getPath(), fs(view(film.getPath())).dataSource);
        // A path to the BDMV folder resolves up to the disc folder that holds it.
        assertEquals("bluray://" + film.getPath(), fs(view(film.getPath() + "/BDMV")).dataSource);
        FSPlayer folderSource = fs(view(new DirectoryDataSource(null, null, film.getPath())));
        // A folder given as a DirectoryDataSource is read through the Android file-system callback
        // rather than by path.
        assertEquals("bluray://ijkio:androidfs:disc", folderSource.dataSource);

        // A disc folder on a web server cannot be played.
        MyVideoView remote = view("http://media.invalid/Film/BDMV");
        assertNull(fs(remote).dataSource);
        // The refused source gets no data source, the view's state is -1, and a toast explains.
        assertEquals(-1, remote.getCurrentPlayState());
        assertEquals("不支持播放此光盘来源", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackChoicesAreRememberedPerSource() throws Exception {
        // The clip's streams: video, audio (chi), audio (eng), subtitle; the first of each type opens.
        String url = new File("src/test/media/clip.mp4").getPath();
        MyVideoView first = view(url);
        ((FsMediaPlayer) first.getMediaPlayer()).setTrack(2, url);
        assertEquals(2, fs(first).getSelectedTrack(2));

        MyVideoView again = view(url);
        FsMediaPlayer player = (FsMediaPlayer) again.getMediaPlayer();
        // The stored choice still matches a padded, upper-cased url: audio is restored to stream
        // 2, and the untouched subtitle stays on stream 3.
        player.restoreTrackChoices(" " + url.toUpperCase() + " ", true);
        assertEquals(2, fs(again).getSelectedTrack(2));
        assertEquals(3, fs(again).getSelectedTrack(3));

        // Another source, or one without that stream, keeps its own tracks.
        MyVideoView other = view(url);
        ((FsMediaPlayer) other.getMediaPlayer()).restoreTrackChoices(url + ".other", true);
        // A different source key finds no record, so audio stays on stream 1, the first audio
        // track.
        assertEquals(1, fs(other).getSelectedTrack(2));
        MyVideoView shorter = view(new File("src/test/media/tone.mp3").getPath());
        ((FsMediaPlayer) shorter.getMediaPlayer()).restoreTrackChoices(url, true);
        // tone.mp3 has only stream 0, so the recorded stream 2 cannot apply and audio stays on 0.
        assertEquals(0, fs(shorter).getSelectedTrack(2));
    }

    @Test
    public void backendRestartKeepsPositionPauseAndTracks() throws Exception {
        MyVideoView view = view(new File("src/test/media/clip.mp4").getPath());
        assertEquals(3, view.getCurrentPlayState());
        FSPlayer before = fs(view);
        // Seek, track and pause are set on the old player so that the restart has state to carry
        // over.
        view.getMediaPlayer().seekTo(1500);
        ((FsMediaPlayer) view.getMediaPlayer()).setTrack(2);
        view.pause();

        // reconfigure replaces the backend player; the idle below lets the new one prepare before
        // it is checked.
        view.reconfigure(() -> { });
        FSPlayer after = fs(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, after);
        // The new player must come up paused (4) and not playing, within a second after the 1500
        // ms seek, with stream 2 still the audio track.
        assertEquals(4, view.getCurrentPlayState());
        assertFalse(after.isPlaying());
        assertTrue(after.getCurrentPosition() >= 1500 && after.getCurrentPosition() < 2500);
        assertEquals(2, after.getSelectedTrack(2));
    }
}
