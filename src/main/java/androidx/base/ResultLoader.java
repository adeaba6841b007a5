package androidx.base;

import com.github.tvbox.osc.ui.common.activity.MediaCenterActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A media server's quick-connect calls, at the server's address: start a request, ask whether it was
 * approved, sign in with it.
 */
public final class ResultLoader {
    /** Receives the sign-in, on the main thread. */
    public interface Callback {
        void onSignedIn(String path, String title, MediaCenterActivity.DetailItem item, String userName, String accessToken);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json");
    public final String baseUrl;

    public ResultLoader(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    public PageState initiate() throws IOException, JSONException {
        JSONObject answer = call(new Request.Builder().url(baseUrl + "/QuickConnect/Initiate").post(RequestBody.create(JSON, "{}")));
        return new PageState(answer.getString("Secret"), answer.getString("Code"));
    }

    /** True once someone signed in to the server approved the request's code. */
    public boolean isApproved(PageState state) throws IOException, JSONException {
        JSONObject answer = call(new Request.Builder().url(baseUrl + "/QuickConnect/Connect?Secret=" + state.secret));
        return answer.optBoolean("Authenticated");
    }

    /** Signs in with an approved request: the server's answer holds the access token and the user. */
    public JSONObject authenticate(PageState state) throws IOException, JSONException {
        String body = new JSONObject().put("Secret", state.secret).toString();
        return call(new Request.Builder().url(baseUrl + "/Users/AuthenticateWithQuickConnect").post(RequestBody.create(JSON, body)));
    }

    private static JSONObject call(Request.Builder request) throws IOException, JSONException {
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            return new JSONObject(response.body().string());
        }
    }
}
