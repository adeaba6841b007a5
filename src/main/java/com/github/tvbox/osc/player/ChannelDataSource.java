/*
 * Exposes a fixed window of a file descriptor's bytes to FSPlayer as a random-access source.
 * readAt maps each request position to offset + position in the channel and clamps it to size, so
 * a read never crosses the end of the window.
 */
package com.github.tvbox.osc.player;

import android.content.res.AssetFileDescriptor;

import com.debugly.fsplayer.player.misc.IMediaDataSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/** Reads a byte range of an asset descriptor through its file channel; closing it closes the stream and the descriptor. */
final class ChannelDataSource implements IMediaDataSource {
    private final long size;
    private final FileChannel channel;
    private final long offset;
    private final FileInputStream stream;
    private final AssetFileDescriptor descriptor;

    ChannelDataSource(long size, FileChannel channel, long offset, FileInputStream stream, AssetFileDescriptor descriptor) {
        this.size = size;
        this.channel = channel;
        this.offset = offset;
        this.stream = stream;
        this.descriptor = descriptor;
    }

    @Override public long getSize() { return size; }
    @Override
    public synchronized int readAt(long position, byte[] buffer, int bufferOffset, int length) throws IOException {
        if (length == 0) return 0;
        // A zero-length request returns 0 before the range check, so even an out-of-range position
        // yields 0 there. Any other position outside [0, size) reports end of data as -1.
        if (position < 0 || position >= size) return -1;
        long available = size - position;
        // Clamps the read to the window. With size 100, position 90 and length 32, at most 10
        // bytes are read, starting at channel position offset + 90. The cast cannot overflow
        // because the result is never larger than the int length.
        length = (int) Math.min(length, available);
        ByteBuffer target = ByteBuffer.wrap(buffer, bufferOffset, length);
        return channel.read(target, offset + position);
    }
    @Override public void close() throws IOException {
        try { stream.close(); } finally { descriptor.close(); }
    }
}
