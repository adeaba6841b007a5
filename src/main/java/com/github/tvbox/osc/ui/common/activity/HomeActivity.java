package com.github.tvbox.osc.ui.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.base.AppRuntime;
import androidx.base.ParseRule;
import androidx.base.PrivacyPreferences;
import androidx.base.ScriptHost;
import androidx.base.Source;
import androidx.base.ThemeUtils;
import androidx.base.TvboxConfig;
import androidx.base.TvboxSite;

import com.boxplayer.R;
import com.github.tvbox.osc.base.BaseActivity;
import com.github.tvbox.osc.ui.common.WidgetFactory;
import com.github.tvbox.osc.ui.common.widget.MobileNavigationItem;
import com.orhanobut.hawk.Hawk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * The launcher: the home screen, from which every other screen opens.
 */
public class HomeActivity extends BaseActivity {
    /** The source type a config named by api_url is stored under. */
    static final String SOURCE_TYPE = "tvbox";

    public LinearLayout entryList;
    /** The phone home's bottom bar of entries. */
    public LinearLayout navBar;
    public LinearLayout siteList;
    public TextView statusText;
    /** The stored source whose sites the home lists. */
    public volatile long sourceId;
    public List<String> siteNames = new ArrayList<>();
    /** The script context of each script site of the loaded config, by site key. */
    public final Map<String, ScriptHost> scriptHosts = new ConcurrentHashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void init() {
        findViewById(R.id.homeRoot).setBackgroundColor(ThemeUtils.backgroundColor(this));
        ((TextView) findViewById(R.id.homeTitle)).setTextColor(ThemeUtils.getTextColor(this));
        entryList = findViewById(R.id.homeEntries);
        navBar = findViewById(R.id.homeNav);
        addEntry(R.drawable.ic_mobile_nav_settings, R.string.settings_title, SettingActivity.class);
        addEntry(R.drawable.ic_material_arrow_forward, R.string.push_title, PushActivity.class);
        addEntry(R.drawable.ic_material_download, R.string.downloads_title, DownloadManagerActivity.class);
        addEntry(R.drawable.ic_cloud_video, R.string.live_title, LivePlayActivity.class);
        addEntry(R.drawable.ic_detail_action_favorite_outline, R.string.collect_title, CollectActivity.class);
        addEntry(R.drawable.ic_file_source_reorder, R.string.history_title, HistoryActivity.class);
        addEntry(R.drawable.ic_media_center_more, R.string.media_center_title, MediaCenterActivity.class);
        siteList = findViewById(R.id.homeSites);
        statusText = findViewById(R.id.homeStatus);
        statusText.setTextColor(ThemeUtils.getSecondaryTextColor(this));
        loadConfig();
        // The lock is shown before the app can be used: once when the app starts, not again when a
        // settings return opens another home in the same run.
        if (!AppRuntime.current().lockChecked && PrivacyPreferences.isLockEnabled(this)) {
            jumpActivity(AppLockActivity.class);
        }
        AppRuntime.current().lockChecked = true;
    }

    /**
     * The home is single-task: a settings return that starts it with useCache closes the settings and
     * hands the intent to the running home, which shows the stored config again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadConfig();
    }

    /** One entry of the home menu that opens the given screen: a row on TV, a bottom-bar item on phones. */
    public View addEntry(int iconRes, int labelRes, Class<?> screen) {
        View entry;
        if (ThemeUtils.isTvMode(this)) {
            TextView row = row(getText(labelRes), 14);
            row.setGravity(Gravity.CENTER_VERTICAL);
            entryList.addView(row);
            entry = row;
        } else {
            MobileNavigationItem item = new MobileNavigationItem(this);
            item.setIcon(iconRes);
            item.setLabel(labelRes);
            navBar.addView(item, new LinearLayout.LayoutParams(WidgetFactory.dpToPx(this, 72), ViewGroup.LayoutParams.WRAP_CONTENT));
            entry = item;
        }
        entry.setClickable(true);
        entry.setOnClickListener(v -> jumpActivity(screen));
        return entry;
    }

    /** Starts loading the config that Hawk "api_url" names; SettingActivity's "useCache" reuses the stored one. */
    void loadConfig() {
        String apiUrl = Hawk.get("api_url", "");
        if (apiUrl.isEmpty()) {
            statusText.setText(R.string.home_no_config);
            return;
        }
        statusText.setText(R.string.home_config_loading);
        new Thread(new LoadListener(this, apiUrl, getIntent().getBooleanExtra("useCache", false))).start();
    }

    /** Ends the script threads of the hosts the home holds and drops them. */
    void closeScriptHosts() {
        for (ScriptHost host : scriptHosts.values()) {
            host.scriptThread.shutdown();
        }
        scriptHosts.clear();
    }

    @Override
    protected void onDestroy() {
        closeScriptHosts();
        super.onDestroy();
    }

    /** Rebuilds the home list from the sites stored for the loaded config; refresh() then shows it. */
    public static void reloadList(HomeActivity activity) {
        activity.siteNames = AppRuntime.current().database().mediaLibraryDao().siteNames(activity.sourceId);
    }

    /** Shows the list reloadList built. */
    public void refresh() {
        siteList.removeAllViews();
        for (String name : siteNames) {
            siteList.addView(row(name, 10));
        }
        statusText.setText(siteNames.isEmpty() ? getString(R.string.home_no_sites) : "");
    }

    /** A focusable text row of the home's lists. */
    TextView row(CharSequence text, int paddingDp) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextSize(18);
        row.setTextColor(ThemeUtils.getTextColor(this));
        int padding = WidgetFactory.dpToPx(this, paddingDp);
        row.setPadding(padding, padding, padding, padding);
        row.setFocusable(true);
        return row;
    }

    /** The text of the config at a local path, a file:// URL or an http(s) URL. */
    static String readConfig(String apiUrl) throws IOException {
        if (apiUrl.startsWith("http://") || apiUrl.startsWith("https://")) {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(apiUrl).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                return response.body().string();
            }
        }
        File file = new File(apiUrl.startsWith("file://") ? Uri.parse(apiUrl).getPath() : apiUrl);
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readUtf8();
        }
    }

    /** Loads the config off the main thread and hands it to its ResultHandler, or shows why it failed. */
    public static class LoadListener implements Runnable {
        public final HomeActivity activity;
        final String apiUrl;
        final boolean useCache;

        LoadListener(HomeActivity activity, String apiUrl, boolean useCache) {
            this.activity = activity;
            this.apiUrl = apiUrl;
            this.useCache = useCache;
        }

        @Override
        public void run() {
            ResultHandler handler = new ResultHandler(this);
            long storedId = AppRuntime.current().database().mediaLibraryDao().findSourceId(SOURCE_TYPE, apiUrl);
            try {
                if (!useCache || storedId == 0) {
                    storedId = handler.store(readConfig(apiUrl), storedId);
                }
            } catch (IOException | JSONException e) {
                activity.runOnUiThread(() -> activity.statusText.setText(activity.getString(R.string.home_config_failed, e.getMessage())));
                return;
            }
            handler.onStored(storedId);
        }

        /** Stores the config's parts (config, sites, parse rules) as rows of its source. */
        public static class ResultHandler {
            public final LoadListener outer;

            ResultHandler(LoadListener outer) {
                this.outer = outer;
            }

            /** Parses the whole config before storing, so an unreadable one leaves the stored rows as they were. */
            long store(String json, long storedId) throws JSONException {
                JSONObject root = new JSONObject(json);
                long now = System.currentTimeMillis();
                Source source = new Source();
                source.id = storedId;
                source.sourceType = SOURCE_TYPE;
                source.endpoint = outer.apiUrl;
                source.enabled = true;
                source.lastSyncAt = now;
                source.createdAt = now;
                source.updatedAt = now;
                TvboxConfig config = new TvboxConfig();
                config.configUrl = outer.apiUrl;
                config.globalSpiderUrl = text(root, "spider");
                config.wallpaperUrl = text(root, "wallpaper");
                config.rawConfigJson = json;
                config.loadedAt = now;
                config.updatedAt = now;
                List<TvboxSite> sites = new ArrayList<>();
                JSONArray siteArray = root.optJSONArray("sites");
                for (int i = 0; siteArray != null && i < siteArray.length(); i++) {
                    JSONObject item = siteArray.getJSONObject(i);
                    TvboxSite site = new TvboxSite();
                    site.siteKey = text(item, "key");
                    site.name = text(item, "name");
                    site.api = text(item, "api");
                    site.ext = text(item, "ext");
                    site.siteType = item.optInt("type");
                    site.searchable = item.optInt("searchable", 1) == 1;
                    site.quickSearch = item.optInt("quickSearch", 1) == 1;
                    site.filterable = item.optInt("filterable", 1) == 1;
                    site.enabled = true;
                    site.sortOrder = i;
                    site.updatedAt = now;
                    sites.add(site);
                }
                List<ParseRule> rules = new ArrayList<>();
                JSONArray parseArray = root.optJSONArray("parses");
                for (int i = 0; parseArray != null && i < parseArray.length(); i++) {
                    JSONObject item = parseArray.getJSONObject(i);
                    ParseRule rule = new ParseRule();
                    rule.name = text(item, "name");
                    rule.url = text(item, "url");
                    rule.type = item.optInt("type");
                    rule.extJson = text(item, "ext");
                    rule.enabled = true;
                    rule.sortOrder = i;
                    rule.updatedAt = now;
                    rules.add(rule);
                }
                return AppRuntime.current().database().mediaLibraryDao().storeConfig(source, config, sites, rules);
            }

            static String text(JSONObject object, String key) {
                return object.isNull(key) ? null : object.optString(key);
            }

            void onStored(long sourceId) {
                outer.activity.sourceId = sourceId;
                // A site whose api is a script gets its script context, with the extension object built,
                // whether the config was fetched or taken from the store; the hosts of the last load go.
                outer.activity.closeScriptHosts();
                for (TvboxSite site : AppRuntime.current().database().mediaLibraryDao().scriptSites(sourceId)) {
                    outer.activity.scriptHosts.put(site.siteKey, new ScriptHost(site.siteKey, site.ext == null ? "" : site.ext));
                }
                new Callback(this).post();
            }

            /** Shows the stored config: posts the task that reloads the home list and refreshes it. */
            public static class Callback {
                public final ResultHandler outer;

                Callback(ResultHandler outer) {
                    this.outer = outer;
                }

                void post() {
                    outer.outer.activity.runOnUiThread(new HomeActivityRefreshTask(this));
                }
            }
        }
    }
}
