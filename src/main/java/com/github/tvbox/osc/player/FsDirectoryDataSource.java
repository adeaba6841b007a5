/*
 * Serves a DirectoryDataSource to FSPlayer as a small handle-based file system addressed by "disc"
 * and "disc/..." URLs. The IAndroidIO stream methods report failure, while the fs methods open,
 * read, list, seek and close numbered handles. Each open stores a DiscHandle in a map under an
 * increasing id: file handles own a separate reader with its own offset and cached size, and
 * directory handles hold an iterator over a listing. Every fs method that touches the map or a
 * handle is synchronized on the instance, and after dispose closes all readers and the shared
 * source, every open, read, list or seek throws.
 */
package com.github.tvbox.osc.player;

import androidx.base.DirectoryDataSource;

import com.debugly.fsplayer.player.FSPlayer;
import com.debugly.fsplayer.player.misc.IAndroidIO;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class FsDirectoryDataSource implements IAndroidIO {
    public static final String URL = "bluray://ijkio:androidfs:disc";
    private static final int ABI = 1;
    /**
     * Cap on simultaneously open handles; once 256 are open, fsOpen throws until one is closed.
     */
    private static final int MAX_HANDLES = 256;

    private final Map<Long, DiscHandle> handles = new HashMap<>();
    private final DirectoryDataSource source;
    /**
     * Ids start at 1; the nextHandle <= 0 check in fsOpen refuses new handles once the counter has
     * overflowed.
     */
    private long nextHandle = 1;
    private boolean disposed;

    public FsDirectoryDataSource(DirectoryDataSource source) {
        this.source = source;
    }

    /**
     * Uses reflection so that a player library without getAndroidFileSystemVersion yields false
     * instead of a linkage failure; only an Integer equal to 1 counts as support.
     */
    public static boolean isSupported() {
        try {
            Object version = FSPlayer.class.getMethod("getAndroidFileSystemVersion").invoke(null);
            return Integer.valueOf(ABI).equals(version);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    @Override public int close() {
        return 0;
    }

    @Override public int open(String url) {
        return -1;
    }

    @Override public int read(byte[] buffer, int length) throws IOException {
        throw new IOException("Requires androidfs ABI 1");
    }

    @Override public long seek(long offset, int whence) {
        return -1;
    }

    /**
     * A second call returns at once, so readers and the source are closed only once.
     */
    public synchronized void dispose() {
        if (disposed) return;
        disposed = true;
        closeAll();
        source.close();
    }

    public synchronized long fsOpen(String url, boolean directory) throws IOException {
        if (disposed || handles.size() >= MAX_HANDLES || nextHandle <= 0) {
            throw new IOException("Disc source unavailable");
        }
        String path;
        // "disc" maps to the root path "" and "disc/BDMV/index.bdmv" to "BDMV/index.bdmv"; any
        // other string, including null, throws.
        if ("disc".equals(url)) {
            path = "";
        } else if (url != null && url.startsWith("disc/")) {
            path = url.substring(5);
        } else {
            throw new IOException("Invalid disc URL");
        }
        DiscHandle handle = new DiscHandle();
        if (directory) {
            handle.listing = source.list(path).iterator();
        } else {
            if (path.isEmpty()) throw new FileNotFoundException("Disc root is a directory");
            // Each file handle gets its own reader over the same provider and root, so read
            // offsets never collide between handles. The size is read eagerly, and on failure the
            // reader is closed before rethrowing, leaving no handle stored and nextHandle
            // unchanged.
            handle.reader = new DirectoryDataSource(source.provider, source.root, source.resolve(path));
            try { handle.size = handle.reader.getSize(); }
            catch (IOException exception) { handle.reader.close(); throw exception; }
        }
        long value = nextHandle++;
        handles.put(value, handle);
        return value;
    }

    public synchronized void fsClose(long handle) {
        DiscHandle value = handles.remove(handle);
        if (value != null && value.reader != null) value.reader.close();
    }

    public synchronized int fsRead(long handle, byte[] buffer, int length)
        throws IOException {
        // file() rejects directory handles and disposed state; a length of 0 returns 0 before any
        // end-of-file check.
        DiscHandle value = file(handle); if (length < 0 || length > buffer.length)
            throw new IOException("Invalid disc read");
        if (length == 0) return 0;
        // Size 1000, offset 900 and length 4096 request only 100 bytes; at offset 1000 the method
        // returns -1 as end of stream.
        long remaining = value.size - value.readOffset;
        if (remaining <= 0) return -1;
        int read = value.reader.readAt(value.readOffset, buffer, 0,
            (int) Math.min(length, remaining));
        // The offset advances only by bytes actually returned, so a zero or negative result leaves
        // the position unchanged.
        if (read > 0) value.readOffset += read;
        return read;
    }

    public synchronized String fsReadDir(long handle) throws IOException {
        DiscHandle value = handles.get(handle);
        if (disposed || value == null || value.listing == null)
            throw new IOException("Invalid disc directory handle");
        // Returns null once the listing is exhausted.
        return value.listing.hasNext() ? value.listing.next() : null;
    }

    public synchronized long fsSeek(long handle, long offset, int whence)
        throws IOException {
        // 0x20000 is the AVSEEK_FORCE flag, 0x10000 (AVSEEK_SIZE) asks for the file size
        DiscHandle value = file(handle); int mode = whence & ~0x20000;
        if (mode == 0x10000) return value.size;
        long origin;
        // Modes 0, 1 and 2 take the origin from the start, the current offset or the end. With
        // size 1000 and offset 900, seek(-50, 1) lands at 850, while seek(10, 2) gives 1010 and
        // returns -1.
        switch (mode) {
            case 0: origin = 0; break;
            case 1: origin = value.readOffset; break;
            case 2: origin = value.size; break;
            default: return -1;
        }
        // addExact only probes for overflow; origin 1000 with offset Long.MAX_VALUE returns -1
        // instead of wrapping to a negative target.
        try { Math.addExact(origin, offset); } catch (ArithmeticException exception) { return -1; }
        long target = origin + offset;
        // Seeking exactly to the size is allowed; the next read then returns -1.
        if (target < 0 || target > value.size) return -1;
        value.readOffset = target;
        return target;
    }

    private DiscHandle file(long handle) throws IOException {
        DiscHandle value = handles.get(handle);
        if (disposed || value == null || value.reader == null) {
            throw new IOException("Invalid disc file handle");
        }
        return value;
    }

    /**
     * Called only from the synchronized dispose, so the map is not modified concurrently here.
     */
    private void closeAll() {
        for (DiscHandle handle : handles.values()) {
            if (handle.reader != null) handle.reader.close();
        }
        handles.clear();
    }

    /**
     * fsOpen sets exactly one of reader or listing, and that choice decides which fs methods
     * accept the handle.
     */
    public static final class DiscHandle {
        public DirectoryDataSource reader;
        public Iterator<String> listing;
        public long readOffset;
        public long size;
    }
}
