/*
 * Wraps one RoomDatabase and gives the media library its row writes and its queries. Each single
 * write goes through a private helper: insert and update run a Room adapter, and execute binds a
 * shared DELETE statement. Each helper opens its own transaction. storeConfig and removeSource
 * wrap several such writes in one outer transaction, so the inner ones nest in it and all commit
 * or roll back together. Queries are raw SQL read by column position into partly filled Source,
 * TvboxSite, SourceEntry and SyncJob objects, and single-id lookups give 0 when no row matches.
 */
package androidx.base;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * The media library's reads and writes, in the form Room generates: each write runs its adapter or shared
 * statement in a transaction.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class MediaLibraryDao {
    // Every adapter, statement and query uses this one database, so their writes share its
    // transactions.
    private final RoomDatabase db;
    private final SourceInsertAdapter sourceInsert;
    private final SourceUpdateAdapter sourceUpdate;
    private final SourceEntryInsertAdapter sourceEntryInsert;
    private final SourceEntryUpdateAdapter sourceEntryUpdate;
    private final MediaContainerInsertAdapter mediaContainerInsert;
    private final MediaContainerUpdateAdapter mediaContainerUpdate;
    private final PlaybackVariantInsertAdapter playbackVariantInsert;
    private final CanonicalContentInsertAdapter canonicalContentInsert;
    private final CanonicalContentUpdateAdapter canonicalContentUpdate;
    private final SyncJobInsertAdapter syncJobInsert;
    private final SyncJobUpdateAdapter syncJobUpdate;
    private final TvboxConfigInsertAdapter tvboxConfigInsert;
    private final TvboxSiteInsertAdapter tvboxSiteInsert;
    private final ParseRuleInsertAdapter parseRuleInsert;
    private final PlayRouteInsertAdapter playRouteInsert;
    // The delete fields are SharedSQLiteStatement subtypes, since execute takes them; each is
    // acquired and released per call.
    private final DeleteSourceStatement deleteSource;
    private final DeleteSourceEntriesStatement deleteSourceEntries;
    private final DeleteSourceEntriesByParentStatement deleteSourceEntriesByParent;
    private final DeleteSourceEntryByRemoteIdStatement deleteSourceEntryByRemoteId;
    private final DeleteAllSourceEntriesStatement deleteAllSourceEntries;
    private final DeleteMediaContainerStatement deleteMediaContainer;
    private final DeleteAllMediaContainersStatement deleteAllMediaContainers;
    private final DeletePlaybackVariantsByEntryStatement deletePlaybackVariantsByEntry;
    private final DeletePlaybackVariantsBySourceStatement deletePlaybackVariantsBySource;
    private final DeleteAllPlaybackVariantsStatement deleteAllPlaybackVariants;
    private final DeleteAllCanonicalContentStatement deleteAllCanonicalContent;
    private final ConfigDeleteBySourceStatement deleteConfig;
    private final ParseRuleDeleteBySourceStatement deleteParseRules;
    private final PlayRouteDeleteBySourceEntryStatement deletePlayRoutesByEntry;
    private final DeleteTvboxPlayRoutesStatement deletePlayRoutesBySource;
    private final DeleteSourceCredentialStatement deleteSourceCredential;
    private final SharedSQLiteStatement deleteSites;

    // Builds each adapter and statement once over the given database; the DAO holds them for its
    // whole life.
    public MediaLibraryDao(RoomDatabase db) {
        this.db = db;
        sourceInsert = new SourceInsertAdapter(db);
        sourceUpdate = new SourceUpdateAdapter(db);
        sourceEntryInsert = new SourceEntryInsertAdapter(db);
        sourceEntryUpdate = new SourceEntryUpdateAdapter(db);
        mediaContainerInsert = new MediaContainerInsertAdapter(db);
        mediaContainerUpdate = new MediaContainerUpdateAdapter(db);
        playbackVariantInsert = new PlaybackVariantInsertAdapter(db);
        canonicalContentInsert = new CanonicalContentInsertAdapter(db);
        canonicalContentUpdate = new CanonicalContentUpdateAdapter(db);
        syncJobInsert = new SyncJobInsertAdapter(db);
        syncJobUpdate = new SyncJobUpdateAdapter(db);
        tvboxConfigInsert = new TvboxConfigInsertAdapter(db);
        tvboxSiteInsert = new TvboxSiteInsertAdapter(db);
        parseRuleInsert = new ParseRuleInsertAdapter(db);
        playRouteInsert = new PlayRouteInsertAdapter(db);
        deleteSource = new DeleteSourceStatement(db);
        deleteSourceEntries = new DeleteSourceEntriesStatement(db);
        deleteSourceEntriesByParent = new DeleteSourceEntriesByParentStatement(db);
        deleteSourceEntryByRemoteId = new DeleteSourceEntryByRemoteIdStatement(db);
        deleteAllSourceEntries = new DeleteAllSourceEntriesStatement(db);
        deleteMediaContainer = new DeleteMediaContainerStatement(db);
        deleteAllMediaContainers = new DeleteAllMediaContainersStatement(db);
        deletePlaybackVariantsByEntry = new DeletePlaybackVariantsByEntryStatement(db);
        deletePlaybackVariantsBySource = new DeletePlaybackVariantsBySourceStatement(db);
        deleteAllPlaybackVariants = new DeleteAllPlaybackVariantsStatement(db);
        deleteAllCanonicalContent = new DeleteAllCanonicalContentStatement(db);
        deleteConfig = new ConfigDeleteBySourceStatement(db);
        deleteParseRules = new ParseRuleDeleteBySourceStatement(db);
        deletePlayRoutesByEntry = new PlayRouteDeleteBySourceEntryStatement(db);
        deletePlayRoutesBySource = new DeleteTvboxPlayRoutesStatement(db);
        deleteSourceCredential = new DeleteSourceCredentialStatement(db);
        // No statement class removes sites, yet a reloaded config replaces them.
        deleteSites = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM tvbox_site WHERE sourceId = ?";
            }
        };
    }

    // Insert methods return the row id the adapter reports, and update methods return how many
    // rows the adapter changed.
    public long insertSource(Source source) {
        return insert(sourceInsert, source);
    }

    public int updateSource(Source source) {
        return update(sourceUpdate, source);
    }

    public long insertSourceEntry(SourceEntry entry) {
        return insert(sourceEntryInsert, entry);
    }

    public int updateSourceEntry(SourceEntry entry) {
        return update(sourceEntryUpdate, entry);
    }

    public long insertMediaContainer(MediaContainer container) {
        return insert(mediaContainerInsert, container);
    }

    public int updateMediaContainer(MediaContainer container) {
        return update(mediaContainerUpdate, container);
    }

    public long insertPlaybackVariant(PlaybackVariant variant) {
        return insert(playbackVariantInsert, variant);
    }

    public long insertCanonicalContent(CanonicalContent content) {
        return insert(canonicalContentInsert, content);
    }

    public int updateCanonicalContent(CanonicalContent content) {
        return update(canonicalContentUpdate, content);
    }

    public long insertSyncJob(SyncJob job) {
        return insert(syncJobInsert, job);
    }

    public int updateSyncJob(SyncJob job) {
        return update(syncJobUpdate, job);
    }

    public long insertTvboxConfig(TvboxConfig config) {
        return insert(tvboxConfigInsert, config);
    }

    public long insertTvboxSite(TvboxSite site) {
        return insert(tvboxSiteInsert, site);
    }

    public long insertParseRule(ParseRule rule) {
        return insert(parseRuleInsert, rule);
    }

    public long insertPlayRoute(AuthRecord route) {
        return insert(playRouteInsert, route);
    }

    // Delete methods pass their arguments to execute in placeholder order, as Long or String
    // values.
    public void deleteSource(long id) {
        execute(deleteSource, id);
    }

    public void deleteSourceEntries(long sourceId) {
        execute(deleteSourceEntries, sourceId);
    }

    // sourceId is bound at index 1 and remoteParentId at index 2, so the argument order must
    // follow the statement's placeholders.
    public void deleteSourceEntriesByParent(long sourceId, String remoteParentId) {
        execute(deleteSourceEntriesByParent, sourceId, remoteParentId);
    }

    public void deleteSourceEntryByRemoteId(long sourceId, String remoteId) {
        execute(deleteSourceEntryByRemoteId, sourceId, remoteId);
    }

    public void deleteAllSourceEntries() {
        execute(deleteAllSourceEntries);
    }

    public void deleteMediaContainer(long id) {
        execute(deleteMediaContainer, id);
    }

    public void deleteAllMediaContainers() {
        execute(deleteAllMediaContainers);
    }

    public void deletePlaybackVariantsByEntry(long sourceEntryId) {
        execute(deletePlaybackVariantsByEntry, sourceEntryId);
    }

    public void deletePlaybackVariantsBySource(long sourceId) {
        execute(deletePlaybackVariantsBySource, sourceId);
    }

    public void deleteAllPlaybackVariants() {
        execute(deleteAllPlaybackVariants);
    }

    public void deleteAllCanonicalContent() {
        execute(deleteAllCanonicalContent);
    }

    public void deleteConfig(long sourceId) {
        execute(deleteConfig, sourceId);
    }

    public void deleteParseRules(long sourceId) {
        execute(deleteParseRules, sourceId);
    }

    public void deletePlayRoutesByEntry(long sourceEntryId) {
        execute(deletePlayRoutesByEntry, sourceEntryId);
    }

    public void deletePlayRoutesBySource(long sourceId) {
        execute(deletePlayRoutesBySource, sourceId);
    }

    public void deleteSourceCredential(long sourceId) {
        execute(deleteSourceCredential, sourceId);
    }

    public void deleteSites(long sourceId) {
        execute(deleteSites, sourceId);
    }

    /** Stores a loaded config, its sites and parse rules under its source, replacing what that source held. */
    public long storeConfig(Source source, TvboxConfig config, List<TvboxSite> sites, List<ParseRule> rules) {
        // Outer transaction: the helpers' own begin and end calls nest inside it, so a failure at
        // any step discards the source row and every delete and insert made so far.
        db.beginTransaction();
        try {
            // The id of the new source row becomes the key stamped on the config, every site and
            // every rule below.
            long sourceId = insertSource(source);
            // The source's earlier sites and parse rules are cleared before the new ones go in, so
            // a reload does not add a second copy of them.
            deleteSites(sourceId);
            deleteParseRules(sourceId);
            config.sourceId = sourceId;
            insertTvboxConfig(config);
            for (TvboxSite site : sites) {
                site.sourceId = sourceId;
                insertTvboxSite(site);
            }
            for (ParseRule rule : rules) {
                rule.sourceId = sourceId;
                insertParseRule(rule);
            }
            // Reached only when every step succeeded; if an exception skips it, endTransaction
            // rolls all of it back.
            db.setTransactionSuccessful();
            return sourceId;
        } finally {
            db.endTransaction();
        }
    }

    /** Removes a source and all it holds; variants and routes go first, as they are found through its entries. */
    public void removeSource(long sourceId) {
        // One transaction for all the deletes, so a failure part-way leaves the source and its
        // rows as they were.
        db.beginTransaction();
        try {
            deletePlaybackVariantsBySource(sourceId);
            deletePlayRoutesBySource(sourceId);
            deleteSourceEntries(sourceId);
            deleteConfig(sourceId);
            deleteSites(sourceId);
            deleteParseRules(sourceId);
            deleteSourceCredential(sourceId);
            // A local folder's sync also stored its containers and sync jobs.
            db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM media_container WHERE sourceId = ?", new Object[]{sourceId});
            db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM sync_job WHERE sourceId = ?", new Object[]{sourceId});
            // The source row goes last, after every row keyed by its id.
            deleteSource(sourceId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The id of the source of this type and endpoint, or 0 when none is stored. */
    public long findSourceId(String sourceType, String endpoint) {
        // ORDER BY id LIMIT 1 picks the oldest matching source when several share a type and
        // endpoint.
        return firstId("SELECT id FROM source WHERE sourceType = ? AND endpoint = ? ORDER BY id LIMIT 1", sourceType, endpoint);
    }

    /** A source's endpoint and settings, or null when none is stored with this id. */
    public Source source(long id) {
        try (Cursor cursor = db.query("SELECT endpoint, settingsJson FROM source WHERE id = ?", new Object[]{id})) {
            // No matching row gives null rather than an empty Source.
            if (!cursor.moveToFirst()) return null;
            // Only id, endpoint and settingsJson are set; every other field keeps its default.
            Source source = new Source();
            source.id = id;
            source.endpoint = cursor.getString(0);
            source.settingsJson = cursor.getString(1);
            return source;
        }
    }

    /** The names of a source's enabled sites, in the config's order. */
    public List<String> siteNames(long sourceId) {
        List<String> names = new ArrayList<>();
        // enabled = 1 leaves out disabled sites; sortOrder keeps the config's order, and id breaks
        // ties.
        try (Cursor cursor = db.query("SELECT name FROM tvbox_site WHERE sourceId = ? AND enabled = 1 ORDER BY sortOrder, id",
                new Object[]{sourceId})) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    /** The key and ext of a source's script sites (those whose api is a .js script), in the config's order. */
    public List<TvboxSite> scriptSites(long sourceId) {
        List<TvboxSite> sites = new ArrayList<>();
        // substr(api, -3) takes the last three characters, so an api of "lib/x.js" matches, while
        // "x.jsx" or a null api does not.
        try (Cursor cursor = db.query("SELECT siteKey, ext FROM tvbox_site WHERE sourceId = ? AND substr(api, -3) = '.js'"
                + " ORDER BY sortOrder, id", new Object[]{sourceId})) {
            while (cursor.moveToNext()) {
                TvboxSite site = new TvboxSite();
                site.siteKey = cursor.getString(0);
                site.ext = cursor.getString(1);
                sites.add(site);
            }
        }
        return sites;
    }

    /** The sources of a type (id, name, endpoint), in the order they were added. */
    public List<Source> sources(String sourceType) {
        List<Source> sources = new ArrayList<>();
        // displayOrder first, with id breaking ties; only id, name and endpoint are filled.
        try (Cursor cursor = db.query("SELECT id, name, endpoint FROM source WHERE sourceType = ? ORDER BY displayOrder, id",
                new Object[]{sourceType})) {
            while (cursor.moveToNext()) {
                Source source = new Source();
                source.id = cursor.getLong(0);
                source.name = cursor.getString(1);
                source.endpoint = cursor.getString(2);
                sources.add(source);
            }
        }
        return sources;
    }

    /** The id of a source's container with this remote id, or 0 when none is stored. */
    public long findContainerId(long sourceId, String remoteId) {
        // Same lookup shape as findSourceId: the oldest matching container, or 0 when none
        // matches.
        return firstId("SELECT id FROM media_container WHERE sourceId = ? AND remoteId = ? ORDER BY id LIMIT 1", sourceId, remoteId);
    }

    /** True when a source's container with this remote id is kept unscanned (a folder removed from the app). */
    public boolean isScanDisabled(long sourceId, String remoteId) {
        // Only rows with scanEnabled = 0 match, so a found id means the container is disabled; a
        // row with scanning on, or no row at all, gives 0 and false.
        return firstId("SELECT id FROM media_container WHERE sourceId = ? AND remoteId = ? AND scanEnabled = 0 LIMIT 1", sourceId, remoteId) != 0;
    }

    /** A container's sync job (its id and createdAt), or a new one when none is stored. */
    public SyncJob syncJob(long sourceId, long containerId) {
        // When no job is stored, the returned SyncJob keeps its field defaults.
        SyncJob job = new SyncJob();
        try (Cursor cursor = db.query("SELECT id, createdAt FROM sync_job WHERE sourceId = ? AND containerId = ? ORDER BY id LIMIT 1",
                new Object[]{sourceId, containerId})) {
            // Only id and createdAt are read; the job's other fields stay unset here.
            if (cursor.moveToFirst()) {
                job.id = cursor.getLong(0);
                job.createdAt = cursor.getLong(1);
            }
        }
        return job;
    }

    public void deleteSyncJobs(long sourceId, long containerId) {
        // Unlike execute, this runs straight on the writable database with no transaction of its
        // own, so it commits at once unless the caller holds one open.
        db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM sync_job WHERE sourceId = ? AND containerId = ?", new Object[]{sourceId, containerId});
    }

    /** The id of a source's entry with this remote id, or 0 when none is stored. */
    public long findEntryId(long sourceId, String remoteId) {
        return firstId("SELECT id FROM source_entry WHERE sourceId = ? AND remoteId = ? ORDER BY id LIMIT 1", sourceId, remoteId);
    }

    /** The entries (remoteId, title, entryType) under a parent of a source: folders first, then by title. */
    public List<SourceEntry> entries(long sourceId, String remoteParentId) {
        List<SourceEntry> entries = new ArrayList<>();
        // entryType = 'media' is 0 for other entries and 1 for media, so ascending order puts
        // folders first; titles then sort ignoring ASCII case.
        try (Cursor cursor = db.query("SELECT remoteId, title, entryType FROM source_entry WHERE sourceId = ? AND remoteParentId = ?"
                + " ORDER BY entryType = 'media', title COLLATE NOCASE", new Object[]{sourceId, remoteParentId})) {
            while (cursor.moveToNext()) {
                SourceEntry entry = new SourceEntry();
                entry.remoteId = cursor.getString(0);
                entry.title = cursor.getString(1);
                entry.entryType = cursor.getString(2);
                entries.add(entry);
            }
        }
        return entries;
    }

    /** The first row's id of a query, or 0 when it finds none. */
    private long firstId(String sql, Object... args) {
        // The cursor is closed by try-with-resources; only column 0 of the first row is read, so
        // every query passed here must select its id first.
        try (Cursor cursor = db.query(sql, args)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    private long insert(EntityInsertionAdapter adapter, Object entity) {
        // Room's check runs before a blocking transaction is opened here.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            long id = adapter.insertAndReturnId(entity);
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    private int update(EntityDeletionOrUpdateAdapter adapter, Object entity) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // handle returns how many rows were written: 0 when the entity's key matches no row.
            int count = adapter.handle(entity);
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    private void execute(SharedSQLiteStatement statement, Object... args) {
        db.assertNotSuspendingTransaction();
        // Borrows the shared compiled statement; bind indexes start at 1, so args[0] fills the
        // first placeholder.
        SupportSQLiteStatement bound = statement.acquire();
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                bound.bindNull(i + 1);
            } else if (args[i] instanceof Long) {
                bound.bindLong(i + 1, (Long) args[i]);
            } else {
                // Any value that is neither null nor a Long is cast to String, so an Integer or
                // any other type would throw a ClassCastException.
                bound.bindString(i + 1, (String) args[i]);
            }
        }
        db.beginTransaction();
        try {
            bound.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The release sits in finally, so the statement goes back to Room even when the delete
            // throws, after its transaction has ended.
            statement.release(bound);
        }
    }
}
