package com.debugly.fsplayer.player.misc;

import java.io.IOException;

/** Stand-in for FSPlayer's IAndroidIO: a byte stream the native side opens, reads and seeks through. */
public interface IAndroidIO {
    int open(String url) throws IOException;

    int read(byte[] buffer, int size) throws IOException;

    long seek(long offset, int whence) throws IOException;

    int close() throws IOException;
}
