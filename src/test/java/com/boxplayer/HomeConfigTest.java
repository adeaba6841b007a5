/*
 * Robolectric tests cover how HomeActivity loads its site config from api_url, which holds either
 * a local file path or an HTTP address. They check how it lists the sites, builds script contexts
 * for script sites and shows the stored copy when the useCache extra is set. The helpers write a
 * config file, open the home with the extra, and poll until the status text is no longer the
 * loading string. listed joins the site rows' texts, each followed by ';'. count runs SQL against
 * the AppRuntime database to inspect what was stored.
 */
package com.boxplayer;

import android.content.Intent;
import android.os.Looper;

import androidx.base.AppRuntime;

import com.github.tvbox.osc.ui.common.activity.HomeActivity;
import com.orhanobut.hawk.Hawk;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeConfigTest {
    /**
     * Two sites, a type 3 site and a type 1 script site with an ext object, plus one parse entry.
     */
    static final String TWO_SITES = "{\"spider\":\"./s.jar\",\"sites\":[{\"key\":\"a\",\"name\":\"豆瓣\",\"type\":3,\"api\":\"csp_A\"},"
            + "{\"key\":\"b\",\"name\":\"本地影视\",\"type\":1,\"api\":\"http://127.0.0.1/api.js\",\"ext\":{\"a\":1}}],"
            + "\"parses\":[{\"name\":\"解析\",\"type\":0,\"url\":\"http://127.0.0.1/p?url=\"}]}";

    /** Writes a config file on this machine and points api_url at it. */
    static File configFile(String json) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "config.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // An absolute file path in api_url makes the home read the config from disk instead of the
        // network.
        Hawk.put("api_url", file.getAbsolutePath());
        return file;
    }

    /** Starts the home and lets its config load finish. */
    static HomeActivity openHome(boolean useCache) throws Exception {
        Intent intent = AppLauncher.launcherIntent().putExtra("useCache", useCache);
        return loaded(Robolectric.buildActivity(HomeActivity.class, intent).setup().get());
    }

    /** Lets the home's config load finish. */
    static HomeActivity loaded(HomeActivity home) throws Exception {
        String loading = home.getString(R.string.home_config_loading);
        // Polls for up to 250 rounds of a 20 ms sleep and a main-looper idle. It returns even if
        // loading never finished, leaving callers to assert the final state.
        for (int i = 0; i < 250 && loading.contentEquals(home.statusText.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return home;
    }

    static String listed(HomeActivity home) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < home.siteList.getChildCount(); i++) {
            // For TWO_SITES this yields "豆瓣;本地影视;".
            names.append(((android.widget.TextView) home.siteList.getChildAt(i)).getText()).append(';');
        }
        return names.toString();
    }

    static long count(String sql) {
        // Reads the first column of the first row, which suits single-value queries such as
        // COUNT(*).
        try (android.database.Cursor cursor = AppRuntime.current().database().query(sql, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    @Test
    public void homeListsTheSitesOfTheConfigFile() throws Exception {
        configFile(TWO_SITES);
        HomeActivity home = openHome(false);
        assertEquals("豆瓣;本地影视;", listed(home));
        // Only the script site gets a script context, built with its extension.
        assertEquals("[b]", home.scriptHosts.keySet().toString());
        // The script context's extension carries stype, skey and the site's own ext object.
        assertEquals("{\"stype\":3,\"skey\":\"b\",\"ext\":{\"a\":1}}", home.scriptHosts.get("b").extension.toString());
    }

    @Test
    public void useCacheShowsTheStoredConfigWithoutFetchingIt() throws Exception {
        AtomicInteger fetches = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config.json", exchange -> {
            // Counts each request so the test can tell which opens fetched the config.
            fetches.incrementAndGet();
            byte[] body = TWO_SITES.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Hawk.put("api_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json");
            // The first open without cache fetches (count 1), the useCache open fetches nothing,
            // and the next open without cache fetches again (count 2).
            openHome(false);
            HomeActivity cached = openHome(true);
            assertEquals(1, fetches.get());
            assertEquals("豆瓣;本地影视;", listed(cached));
            assertEquals("[b]", cached.scriptHosts.keySet().toString());
            openHome(false);
            assertEquals(2, fetches.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreadableConfigShowsTheFailureAndKeepsWhatWasStored() throws Exception {
        File file = configFile(TWO_SITES);
        openHome(false);
        // Truncated JSON that cannot be parsed.
        Files.write(file.toPath(), "{\"sites\":[".getBytes(StandardCharsets.UTF_8));
        HomeActivity broken = openHome(false);
        assertTrue(broken.statusText.getText().toString().startsWith("配置加载失败"));
        // The failed load lists no sites, yet the tvbox_site table still holds the two rows from
        // the earlier good load.
        assertEquals("", listed(broken));
        assertEquals(2, count("SELECT COUNT(*) FROM tvbox_site"));
        // With useCache the config stored before is shown again.
        assertEquals("豆瓣;本地影视;", listed(openHome(true)));

        // With api_url pointing at a file that does not exist, a useCache open still reports the
        // load failure.
        Hawk.put("api_url", new File(file.getParentFile(), "missing.json").getAbsolutePath());
        assertTrue(openHome(true).statusText.getText().toString().startsWith("配置加载失败"));
    }
}
