package androidx.base;

import android.net.Uri;

import com.github.tvbox.osc.media.download.DownloadManagerHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A signed-in media server source, as its source row keeps it: its id, address and access token. The server
 * lists its files at /files and serves each at /files/NAME, in ranges, to a request that carries the token.
 */
public final class MediaServerSource {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    public final long id;
    public final String address;
    public final String accessToken;

    public MediaServerSource(long id, String address, String accessToken) {
        this.id = id;
        this.address = address;
        this.accessToken = accessToken;
    }

    /** The stored media server source with this id. */
    public static MediaServerSource load(long id) {
        Source source = AppRuntime.current().database().mediaLibraryDao().source(id);
        try {
            return new MediaServerSource(id, source.endpoint, new JSONObject(source.settingsJson).getString("accessToken"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True for a file of a stored media server source (DownloadManagerHelper.networkUri). */
    public static boolean isServerFile(String url) {
        return url != null && url.startsWith(DownloadManagerHelper.NETWORK_SCHEME + ":");
    }

    /** The address a server file is read at, through its stored source: the token the source holds now. */
    public static String resolve(String networkUri) {
        Uri uri = Uri.parse(networkUri);
        return load(Long.parseLong(uri.getAuthority())).fileUrl(uri.getQueryParameter("path"));
    }

    /** The server's files (one level). */
    public List<MediaServerFile> listFiles() throws IOException, JSONException {
        Request request = new Request.Builder().url(url().addPathSegment("files").build()).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            // A wrong or expired token is refused (401).
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            JSONArray listing = new JSONArray(response.body().string());
            List<MediaServerFile> files = new ArrayList<>();
            for (int i = 0; i < listing.length(); i++) files.add(new MediaServerFile(listing.getJSONObject(i).getString("name")));
            return files;
        }
    }

    public String fileUrl(String path) {
        return url().addPathSegment("files").addPathSegment(path).build().toString();
    }

    private HttpUrl.Builder url() {
        return HttpUrl.get(address).newBuilder().addQueryParameter("token", accessToken);
    }
}
