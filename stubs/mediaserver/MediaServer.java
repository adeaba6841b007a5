// Stand-in for a media server's quick-connect sign-in (no such server runs on this machine).
package mediaserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * Answers the quick-connect calls as a media server does: Initiate starts a request with a secret and a
 * code, Connect tells whether it was approved, Authorize approves a code (what a signed-in user does on
 * the server), AuthenticateWithQuickConnect signs in with an approved secret. Start it with
 * {@code java mediaserver.MediaServer PORT [USER]}; it prints each code it hands out.
 */
public class MediaServer extends NanoHTTPD {
    public final String userName;
    /** Approved or not, by secret. */
    final Map<String, Boolean> approved = new HashMap<>();
    final Map<String, String> secretByCode = new HashMap<>();
    final SecureRandom random = new SecureRandom();

    public MediaServer(int port, String userName) {
        super("127.0.0.1", port);
        this.userName = userName;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        MediaServer server = new MediaServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "admin");
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("media server on http://127.0.0.1:" + server.getListeningPort());
        Thread.currentThread().join();
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        try {
            String path = session.getUri();
            Map<String, String> body = new HashMap<>();
            if (session.getMethod() == Method.POST) session.parseBody(body);
            if (path.equals("/QuickConnect/Initiate")) {
                String secret = UUID.randomUUID().toString().replace("-", "");
                String code = String.format("%06d", random.nextInt(1000000));
                approved.put(secret, false);
                secretByCode.put(code, secret);
                System.out.println("quick connect code " + code);
                return json(new JSONObject().put("Secret", secret).put("Code", code).put("Authenticated", false));
            }
            if (path.equals("/QuickConnect/Connect")) {
                String secret = session.getParms().get("Secret");
                if (!approved.containsKey(secret)) return error(Response.Status.NOT_FOUND);
                return json(new JSONObject().put("Secret", secret).put("Authenticated", approved.get(secret)));
            }
            if (path.equals("/QuickConnect/Authorize")) {
                String secret = secretByCode.get(session.getParms().get("Code"));
                if (secret == null) return error(Response.Status.NOT_FOUND);
                approved.put(secret, true);
                return newFixedLengthResponse(Response.Status.OK, "application/json", "true");
            }
            if (path.equals("/Users/AuthenticateWithQuickConnect")) {
                String secret = new JSONObject(body.get("postData")).optString("Secret");
                // A secret signs in once, and only after it was approved.
                if (!Boolean.TRUE.equals(approved.remove(secret))) return error(Response.Status.UNAUTHORIZED);
                secretByCode.values().remove(secret);
                return json(new JSONObject().put("AccessToken", UUID.randomUUID().toString().replace("-", ""))
                        .put("User", new JSONObject().put("Name", userName)));
            }
            return error(Response.Status.NOT_FOUND);
        } catch (IOException | ResponseException | JSONException e) {
            return error(Response.Status.BAD_REQUEST);
        }
    }

    static Response json(JSONObject value) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", value.toString());
    }

    static Response error(Response.Status status) {
        return newFixedLengthResponse(status, "text/plain", status.getDescription());
    }
}
