/*
 * Robolectric tests of the media library tables. The first test checks that loading a config again
 * through the home screen replaces its config, site and parse-rule rows rather than adding to
 * them. The second checks that removing one source deletes every row tied to it, while a second
 * source's rows stay. Both tests read results through the shared count helper of HomeConfigTest.
 * The removal test builds its two sources with fill, which writes one row per source into each of
 * eight tables, so the deletion can be checked table by table.
 */
package com.boxplayer;

import androidx.base.AppRuntime;
import androidx.base.AuthRecord;
import androidx.base.MediaLibraryDao;
import androidx.base.ParseRule;
import androidx.base.PlaybackVariant;
import androidx.base.Source;
import androidx.base.SourceEntry;
import androidx.base.TvboxConfig;
import androidx.base.TvboxSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.boxplayer.HomeConfigTest.count;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {
    @Test
    public void loadingAConfigAgainReplacesItsRows() throws Exception {
        // The config text is written first and then the home screen is opened to load it; with
        // TWO_SITES that yields one config, two sites and one parse rule.
        HomeConfigTest.configFile(HomeConfigTest.TWO_SITES);
        HomeConfigTest.openHome(false);
        assertEquals(1, count("SELECT COUNT(*) FROM tvbox_config"));
        assertEquals(2, count("SELECT COUNT(*) FROM tvbox_site"));
        assertEquals(1, count("SELECT COUNT(*) FROM tvbox_parse_rule"));

        // Renaming both sites gives the second load different site names. Counts staying at one
        // source, one config and two sites, with only the new names present, show the old rows
        // were replaced rather than kept.
        HomeConfigTest.configFile(HomeConfigTest.TWO_SITES.replace("豆瓣", "新站").replace("本地影视", "直播"));
        HomeConfigTest.openHome(false);
        assertEquals(1, count("SELECT COUNT(*) FROM source"));
        assertEquals(1, count("SELECT COUNT(*) FROM tvbox_config"));
        assertEquals(2, count("SELECT COUNT(*) FROM tvbox_site"));
        assertEquals(2, count("SELECT COUNT(*) FROM tvbox_site WHERE name IN ('新站', '直播')"));
        assertEquals(1, count("SELECT COUNT(*) FROM tvbox_parse_rule"));
    }

    @Test
    public void removingASourceDeletesAllOfItAndOnlyIt() {
        MediaLibraryDao dao = AppRuntime.current().database().mediaLibraryDao();
        // Both sources get the same set of rows, so after one removal each listed table should
        // hold exactly one row.
        long removed = fill(dao, "http://127.0.0.1/a.json");
        long kept = fill(dao, "http://127.0.0.1/b.json");

        dao.removeSource(removed);

        String[] tables = {"source", "source_entry", "playback_variant", "tvbox_play_route", "tvbox_config",
                "tvbox_site", "tvbox_parse_rule", "source_credential"};
        for (String table : tables) {
            assertEquals(table, 1, count("SELECT COUNT(*) FROM " + table));
        }
        // Here count is given queries that select an id; with one row left, each result must equal
        // the kept source's id.
        assertEquals(kept, count("SELECT id FROM source"));
        assertEquals(kept, count("SELECT sourceId FROM tvbox_site"));
        // Variant and route rows hold only an entry id, so their source is reached through
        // source_entry.
        assertEquals(kept, count("SELECT sourceId FROM source_entry WHERE id = (SELECT sourceEntryId FROM playback_variant)"));
        assertEquals(kept, count("SELECT sourceId FROM source_entry WHERE id = (SELECT sourceEntryId FROM tvbox_play_route)"));
        assertEquals(kept, count("SELECT sourceId FROM source_credential"));
    }

    /** A source with a config, a site, a parse rule, an entry with a variant and a route, and a credential. */
    static long fill(MediaLibraryDao dao, String url) {
        Source source = new Source();
        source.sourceType = "tvbox";
        source.endpoint = url;
        // storeConfig returns the new source's id, which then ties the entry and the credential to
        // this source.
        long sourceId = dao.storeConfig(source, new TvboxConfig(), Collections.singletonList(new TvboxSite()),
                Collections.singletonList(new ParseRule()));
        SourceEntry entry = new SourceEntry();
        entry.sourceId = sourceId;
        entry.entryType = "media";
        long entryId = dao.insertSourceEntry(entry);
        PlaybackVariant variant = new PlaybackVariant();
        variant.sourceEntryId = entryId;
        dao.insertPlaybackVariant(variant);
        // The play route is stored as an AuthRecord, linked by entry id just like the variant.
        AuthRecord route = new AuthRecord();
        route.sourceEntryId = entryId;
        dao.insertPlayRoute(route);
        // The credential row is written with raw SQL through the open helper, setting only its
        // sourceId.
        AppRuntime.current().database().getOpenHelper().getWritableDatabase()
                .execSQL("INSERT INTO source_credential (sourceId) VALUES (?)", new Object[]{sourceId});
        return sourceId;
    }
}
