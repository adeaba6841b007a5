package androidx.base;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * A file or folder on this device, read as bytes; copies at other locations reach the files inside
 * a folder (a disc folder is played that way).
 */
public class DirectoryDataSource implements IMediaDataSource {
    /** The share and top folder the location was browsed from; only carried to copies. */
    public final Object provider;
    public final Object root;
    /** The file or folder's path. */
    public final String location;
    private RandomAccessFile file;

    public DirectoryDataSource(Object provider, Object root, String location) {
        this.provider = provider;
        this.root = root;
        this.location = location;
    }

    /** The location of relativePath inside this one. */
    public String resolve(String relativePath) {
        return relativePath.isEmpty() ? location : location + "/" + relativePath;
    }

    /** Names inside the folder at relativePath, sorted; empty when it is not a folder. */
    public List<String> list(String relativePath) {
        String[] names = new File(resolve(relativePath)).list();
        ArrayList<String> sorted = new ArrayList<>(names == null ? List.of() : Arrays.asList(names));
        sorted.sort(null);
        return sorted;
    }

    @Override public synchronized long getSize() throws IOException {
        return open().length();
    }

    @Override public synchronized int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        RandomAccessFile input = open();
        input.seek(position);
        return input.read(buffer, offset, size);
    }

    @Override public synchronized void close() {
        if (file == null) return;
        try { file.close(); } catch (IOException ignored) { }
        file = null;
    }

    private RandomAccessFile open() throws IOException {
        if (file == null) {
            File target = new File(location);
            if (!target.isFile()) throw new FileNotFoundException(target.getPath());
            file = new RandomAccessFile(target, "r");
        }
        return file;
    }
}
