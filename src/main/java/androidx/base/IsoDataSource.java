package androidx.base;

import com.debugly.fsplayer.player.misc.IAndroidIO;
import com.debugly.fsplayer.player.misc.IMediaDataSource;

import java.io.IOException;

/** Serves a disc image's bytes to the native side as a stream with an offset; dispose closes the bytes. */
public final class IsoDataSource implements IAndroidIO {
    private static final int AVSEEK_SIZE = 0x10000;
    private static final int AVSEEK_FORCE = 0x20000;

    private final IMediaDataSource source;
    private long offset;

    public IsoDataSource(IMediaDataSource source) {
        this.source = source;
    }

    @Override public synchronized int open(String url) {
        offset = 0;
        return 0;
    }

    /** -1 at the end of the image. */
    @Override public synchronized int read(byte[] buffer, int size) throws IOException {
        int read = source.readAt(offset, buffer, 0, size);
        if (read <= 0) return size == 0 ? 0 : -1;
        offset += read;
        return read;
    }

    /** whence 0/1/2 from start/offset/end; AVSEEK_SIZE asks for the size. -1 for a position before the start. */
    @Override public synchronized long seek(long target, int whence) throws IOException {
        int mode = whence & ~AVSEEK_FORCE;
        if (mode == AVSEEK_SIZE) return source.getSize();
        long origin = mode == 1 ? offset : mode == 2 ? source.getSize() : 0;
        if (mode > 2 || origin + target < 0) return -1;
        offset = origin + target;
        return offset;
    }

    @Override public int close() {
        return 0;
    }

    public synchronized void dispose() throws IOException {
        source.close();
    }
}
