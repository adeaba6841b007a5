/*
 * Forwards each call unchanged to the wrapped source, so sizes, read counts including end-of-data
 * results, and exceptions pass through as that source reports them. FsMediaPlayer uses it for byte
 * sources that are not disc directories.
 */
package com.github.tvbox.osc.player;

import com.debugly.fsplayer.player.misc.IMediaDataSource;

import java.io.IOException;

/** Adapts an ijkplayer media data source to FSPlayer's data source interface. */
final class WrappedDataSource implements IMediaDataSource {
    private final tv.danmaku.ijk.media.player.misc.IMediaDataSource source;

    WrappedDataSource(tv.danmaku.ijk.media.player.misc.IMediaDataSource source) { this.source = source; }
    @Override public long getSize() throws IOException { return source.getSize(); }
    @Override public int readAt(long position, byte[] buffer, int offset, int length) throws IOException {
        return source.readAt(position, buffer, offset, length);
    }
    @Override public void close() throws IOException { source.close(); }
}
