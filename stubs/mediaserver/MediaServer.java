// Stand-in for a media server's quick-connect sign-in and its files (no such server runs on this machine).
package mediaserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * Answers the quick-connect calls as a media server does: Initiate starts a request with a secret and a
 * code, Connect tells whether it was approved, Authorize approves a code (what a signed-in user does on
 * the server), AuthenticateWithQuickConnect signs in with an approved secret and hands out an access
 * token. To a request carrying a token it handed out (query "token"), GET /files lists the files of its
 * folder (one level, [{"name": ...}]) and GET /files/NAME serves one, in ranges. Start it with
 * {@code java mediaserver.MediaServer PORT [USER [FOLDER]]}; it prints each code it hands out.
 */
public class MediaServer extends NanoHTTPD {
    public final String userName;
    public final File folder;
    /** The access tokens handed out; a token not among them is refused. */
    public final Set<String> tokens = new HashSet<>();
    /** Approved or not, by secret. */
    final Map<String, Boolean> approved = new HashMap<>();
    final Map<String, String> secretByCode = new HashMap<>();
    final SecureRandom random = new SecureRandom();

    public MediaServer(int port, String userName, File folder) {
        super("127.0.0.1", port);
        this.userName = userName;
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        MediaServer server = new MediaServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "admin",
                new File(args.length > 2 ? args[2] : "."));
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
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                return json(new JSONObject().put("AccessToken", token).put("User", new JSONObject().put("Name", userName)));
            }
            if (path.equals("/files") || path.startsWith("/files/")) {
                if (!tokens.contains(session.getParms().get("token"))) return error(Response.Status.UNAUTHORIZED);
                if (path.equals("/files")) {
                    JSONArray files = new JSONArray();
                    String[] names = folder.list();
                    Arrays.sort(names);
                    for (String name : names) {
                        if (new File(folder, name).isFile()) files.put(new JSONObject().put("name", name));
                    }
                    return newFixedLengthResponse(Response.Status.OK, "application/json", files.toString());
                }
                String name = path.substring("/files/".length());
                File file = new File(folder, name);
                if (name.contains("/") || !file.isFile()) return error(Response.Status.NOT_FOUND);
                return file(session, file);
            }
            return error(Response.Status.NOT_FOUND);
        } catch (IOException | ResponseException | JSONException e) {
            return error(Response.Status.BAD_REQUEST);
        }
    }

    /** A file, or the range asked for unless If-Range names another version of it. */
    static Response file(IHTTPSession session, File file) throws IOException {
        long length = file.length();
        String etag = "\"" + Long.toHexString(file.lastModified()) + "-" + Long.toHexString(length) + "\"";
        String range = session.getHeaders().get("range");
        String ifRange = session.getHeaders().get("if-range");
        boolean partial = range != null && range.startsWith("bytes=") && (ifRange == null || ifRange.equals(etag));
        long start = 0;
        long end = length - 1;
        if (partial) {
            String[] bounds = range.substring("bytes=".length()).split("-", 2);
            start = Long.parseLong(bounds[0]);
            if (bounds.length > 1 && !bounds[1].isEmpty()) end = Math.min(end, Long.parseLong(bounds[1]));
            if (start >= length) return error(Response.Status.RANGE_NOT_SATISFIABLE);
        }
        InputStream in = new FileInputStream(file);
        in.skip(start);
        Response response = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                "application/octet-stream", in, end - start + 1);
        response.addHeader("ETag", etag);
        if (partial) response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        return response;
    }

    static Response json(JSONObject value) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", value.toString());
    }

    static Response error(Response.Status status) {
        return newFixedLengthResponse(status, "text/plain", status.getDescription());
    }
}
