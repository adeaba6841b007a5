/*
 * Creates the eleven-table media library schema in a new database file, records the schema's
 * identity hash in Room's master table, and watches the same tables for changes. createOpenHelper
 * passes a delegate to RoomOpenHelper. RoomOpenHelper calls createAllTables for a new file and
 * onOpen on each open. onOpen keeps the connection and starts the invalidation tracker, so the DAO
 * can only be used after that helper has opened the file. TABLES is shared by dropAllTables,
 * clearAllTables and the tracker, so a table added to the schema must be added there as well. The
 * DAO is built lazily, once per database instance.
 */
package androidx.base;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The media library database in the form Room generates for {@link MediaLibraryDatabase}; Room's builder finds
 * it by this name.
 */
public final class MediaLibraryDatabase_Impl extends MediaLibraryDatabase {
    /**
     * Names every table the CREATE statements make. Dropping, clearing and change tracking all
     * walk this array, so a table left out would survive a drop or clear and its changes would
     * notify no observer.
     */
    static final String[] TABLES = {"source", "source_entry", "media_container", "playback_variant",
            "canonical_content", "sync_job", "tvbox_config", "tvbox_site", "tvbox_parse_rule", "tvbox_play_route",
            "source_credential"};
    // Changes whenever the CREATE TABLE SQL below changes, so a file of another schema is not opened as this one.
    static final String IDENTITY_HASH = "6c1f0e2b9a3d4c5e8f7a1b2c3d4e5f60";

    /**
     * Volatile so that the double-checked creation in mediaLibraryDao gives other threads a fully
     * built DAO.
     */
    private volatile MediaLibraryDao dao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1. IDENTITY_HASH is passed both as the identity hash and as the legacy
        // hash, and each is compared with the value stored in the file when it is opened.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                // For a media server source, endpoint is the server address and settingsJson holds
                // its accessToken; MediaServerSource.load reads both. Timestamps and flags are
                // INTEGER NOT NULL, while text columns may be NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `source` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourceType` TEXT, `provider` TEXT, `name` TEXT, `endpoint` TEXT, `displayOrder` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `status` TEXT, `settingsJson` TEXT, `lastSyncAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)");
                // Links to the source, the container, the parent entry and the canonical content
                // are plain INTEGER NOT NULL columns without FOREIGN KEY clauses. A missing link
                // must therefore be stored as some number rather than NULL, and deleting a
                // referenced row leaves these ids in place.
                db.execSQL("CREATE TABLE IF NOT EXISTS `source_entry` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourceId` INTEGER NOT NULL, `containerId` INTEGER NOT NULL, `parentEntryId` INTEGER NOT NULL, `canonicalContentId` INTEGER NOT NULL, `remoteId` TEXT, `remoteParentId` TEXT, `entryType` TEXT, `title` TEXT, `originalTitle` TEXT, `sortTitle` TEXT, `year` INTEGER NOT NULL, `seasonNumber` INTEGER NOT NULL, `episodeNumber` INTEGER NOT NULL, `runtimeMs` INTEGER NOT NULL, `fileExtension` TEXT, `fileSize` INTEGER NOT NULL, `modifiedAt` INTEGER NOT NULL, `posterUrl` TEXT, `backdropUrl` TEXT, `metadataJson` TEXT, `fingerprint` TEXT, `availability` TEXT, `matchStatus` TEXT, `lastSeenAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `media_container` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourceId` INTEGER NOT NULL, `parentId` INTEGER NOT NULL, `tvboxSiteId` INTEGER NOT NULL, `remoteId` TEXT, `pathOrKey` TEXT, `driveId` TEXT, `type` TEXT, `title` TEXT, `imageUrl` TEXT, `scanEnabled` INTEGER NOT NULL, `syncStrategy` TEXT, `itemCount` INTEGER NOT NULL, `lastSyncedAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `playback_variant` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourceEntryId` INTEGER NOT NULL, `canonicalContentId` INTEGER NOT NULL, `variantType` TEXT, `label` TEXT, `quality` TEXT, `resolution` TEXT, `hdrType` TEXT, `videoCodec` TEXT, `audioCodec` TEXT, `audioChannels` TEXT, `fileSize` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `locatorJson` TEXT, `requestProfileJson` TEXT, `defaultForEntry` INTEGER NOT NULL, `lastVerifiedAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `canonical_content` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parentId` INTEGER NOT NULL, `kind` TEXT, `tmdbId` TEXT, `tvdbId` TEXT, `imdbId` TEXT, `title` TEXT, `originalTitle` TEXT, `sortTitle` TEXT, `overview` TEXT, `tagline` TEXT, `releaseDate` TEXT, `year` INTEGER NOT NULL, `runtimeMs` INTEGER NOT NULL, `genresJson` TEXT, `rating` REAL NOT NULL, `posterUrl` TEXT, `backdropUrl` TEXT, `logoUrl` TEXT, `metadataProvider` TEXT, `metadataUpdatedAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `sync_job` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourceId` INTEGER NOT NULL, `containerId` INTEGER NOT NULL, `jobType` TEXT, `state` TEXT, `progressCurrent` INTEGER NOT NULL, `progressTotal` INTEGER NOT NULL, `cursorJson` TEXT, `summaryJson` TEXT, `errorMessage` TEXT, `startedAt` INTEGER NOT NULL, `finishedAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)");
                // The primary key is sourceId itself, with no autoincrement id, so a source has at
                // most one config row and a second insert for the same source collides with the
                // first.
                db.execSQL("CREATE TABLE IF NOT EXISTS `tvbox_config` (`sourceId` INTEGER NOT NULL, `configUrl` TEXT, `configCacheKey` TEXT, `configVersion` TEXT, `globalSpiderUrl` TEXT, `globalSpiderChecksum` TEXT, `jarCacheEnabled` INTEGER NOT NULL, `wallpaperUrl` TEXT, `danmakuConfig` TEXT, `vipFlagsJson` TEXT, `rawConfigJson` TEXT, `loadedAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`sourceId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `tvbox_site` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourceId` INTEGER NOT NULL, `siteKey` TEXT, `name` TEXT, `api` TEXT, `siteType` INTEGER NOT NULL, `searchable` INTEGER NOT NULL, `quickSearch` INTEGER NOT NULL, `filterable` INTEGER NOT NULL, `playerUrl` TEXT, `ext` TEXT, `spiderJarUrl` TEXT, `categoriesJson` TEXT, `playerType` INTEGER NOT NULL, `timeoutSeconds` INTEGER NOT NULL, `clickSelector` TEXT, `style` TEXT, `enabled` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `lastSyncAt` INTEGER NOT NULL, `lastError` TEXT, `updatedAt` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `tvbox_parse_rule` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourceId` INTEGER NOT NULL, `name` TEXT, `url` TEXT, `type` INTEGER NOT NULL, `extJson` TEXT, `defaultRule` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `tvbox_play_route` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourceEntryId` INTEGER NOT NULL, `routeIndex` INTEGER NOT NULL, `flag` TEXT, `server` TEXT, `note` TEXT, `rawItems` TEXT, `sortOrder` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)");
                // Only sourceId is known of a credential: DeleteSourceCredentialStatement deletes by it.
                db.execSQL("CREATE TABLE IF NOT EXISTS `source_credential` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourceId` INTEGER NOT NULL)");
                // The master table and its hash row are written in the same step that creates the
                // tables, so a new file records the hash of the schema it was built with.
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                // IF EXISTS lets the drop succeed on a file that holds only some of these tables.
                // room_master_table is not in TABLES, so it is kept.
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            // Nothing more is needed on first creation, because createAllTables has already built
            // the schema.
            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // Runs on every open, not only on creation: the handle is stored for RoomDatabase
                // first, and then the tracker sets up its bookkeeping on this connection.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // Builds the platform helper with the configured factory and the configured file name.
        // RoomOpenHelper is set as its callback so that create and open events reach the delegate
        // above.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Tracks exactly the tables in TABLES.
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread, because the deletes, the checkpoint and VACUUM all
        // block.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // All deletes share one transaction. If any of them throws, setTransactionSuccessful
            // is skipped and none of the deletes take effect.
            beginTransaction();
            for (String table : TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // After the transaction ends, a full WAL checkpoint moves the changes into the main
            // file. The cursor is closed at once because only the side effect matters.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction. When the caller holds an outer transaction,
            // endTransaction has closed only the nested one, so the compaction is skipped.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public MediaLibraryDao mediaLibraryDao() {
        // The first check avoids locking once the DAO exists. The second check, under the lock,
        // stops two threads from each building one.
        if (dao == null) {
            synchronized (this) {
                if (dao == null) {
                    dao = new MediaLibraryDao(this);
                }
            }
        }
        return dao;
    }
}
