package androidx.base;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A file on a media server read in ranges over HTTP, so a player can seek in it without fetching it whole.
 */
public final class HttpRangeFile {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    public final String url;
    private volatile boolean closed;

    public HttpRangeFile(String url) {
        this.url = url;
    }

    /** Reads up to size bytes at position into buffer[offset..]; -1 at the end of the file. */
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (closed) throw new IOException("closed");
        if (size == 0) return 0;
        Request.Builder request = new Request.Builder().url(url).header("Range", "bytes=" + position + "-" + (position + size - 1));
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (response.code() == 416) return -1;
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            InputStream in = response.body().byteStream();
            // A server that ignores Range sends the whole file: skip to the position.
            if (response.code() == 200 && in.skip(position) < position) return -1;
            int total = 0;
            int read;
            while (total < size && (read = in.read(buffer, offset + total, size - total)) != -1) total += read;
            return total == 0 ? -1 : total;
        }
    }

    public void close() {
        closed = true;
    }
}
