package androidx.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.boxplayer.R;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * The app's push server: serves push.html, a page to send a URL, and plays a URL sent to it.
 */
public class PushServer extends NanoHTTPD {
    public static final int PORT = 9978;

    private static PushServer instance;

    public PushServer(int port) {
        super(port);
    }

    /** The running server, started when first asked for. */
    public static synchronized PushServer get() {
        if (instance == null) {
            try {
                instance = started(PORT);
            } catch (IOException portTaken) {
                // Another program holds the usual port: any free one serves as well, the address shows it.
                try {
                    instance = started(0);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return instance;
    }

    static PushServer started(int port) throws IOException {
        PushServer server = new PushServer(port);
        server.start();
        return server;
    }

    /** The server's address, http://host:port/: this device itself when local, else its network address. */
    public String address(boolean local) {
        InetAddress host = local ? InetAddress.getLoopbackAddress() : networkAddress();
        return "http://" + host.getHostAddress() + ":" + getListeningPort() + "/";
    }

    /** The first IPv4 address of a running network interface, which other devices on the network reach. */
    static InetAddress networkAddress() {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!face.isUp() || face.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (SocketException e) {
            // No readable interface: only this device can push.
        }
        return InetAddress.getLoopbackAddress();
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (!session.getUri().equals("/push.html")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
        if (session.getMethod() == Method.POST) {
            try {
                session.parseBody(new HashMap<>());
            } catch (IOException | ResponseException e) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
            }
            String url = session.getParms().get("url");
            if (url != null && !url.isEmpty()) {
                play(url);
            }
        }
        InputStream page = AppRuntime.current().getResources().openRawResource(R.raw.push);
        return newChunkedResponse(Response.Status.OK, MIME_HTML, page);
    }

    /** Opens the player on the main thread, as a new task since the server has no screen of its own. */
    static void play(String url) {
        Context context = AppRuntime.current();
        Intent intent = new Intent(context, DirectPlayActivity.class)
                .putExtra("url", url)
                .putExtra("title", url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        new Handler(Looper.getMainLooper()).post(() -> context.startActivity(intent));
    }
}
