/*
 * Exposes an HttpRangeFile as a MediaCenterActivity.DataSource: each read at a position goes to
 * readAt, filling from the buffer's start, and close closes the file.
 */
package com.github.tvbox.osc.ui.common.activity;

import androidx.base.HttpRangeFile;

import java.io.IOException;

public final class StreamReaderDataSource implements MediaCenterActivity.DataSource {
    public final HttpRangeFile source;

    public StreamReaderDataSource(HttpRangeFile source) {
        this.source = source;
    }

    @Override
    public final int read(long position, byte[] buffer, int size) throws IOException {
        return source.readAt(position, buffer, 0, size);
    }

    @Override
    public final void close() {
        source.close();
    }
}
