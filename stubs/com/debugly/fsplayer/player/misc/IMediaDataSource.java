package com.debugly.fsplayer.player.misc;

import java.io.IOException;

/** Stand-in for FSPlayer's IMediaDataSource: random-access bytes the native player reads. */
public interface IMediaDataSource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
