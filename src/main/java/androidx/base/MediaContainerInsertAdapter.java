/*
 * Writes MediaContainer objects into the media_container table through a Room insert statement
 * with 16 placeholders. bind fills each placeholder in the order the column list gives. The id
 * placeholder is wrapped in nullif, so an id of 0 is stored as NULL, while any other id is written
 * as given. Because the statement uses OR REPLACE, inserting a row whose key clashes with an
 * existing row deletes the old row first and then inserts the new one, rather than failing.
 */
package androidx.base;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class MediaContainerInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object entity) {
        // Any entity that is not a MediaContainer fails this cast before any binding takes place.
        MediaContainer mediaContainer = (MediaContainer) entity;
        // The id goes through nullif(?, 0) in the query. For example, id 0 becomes NULL, while id
        // 17 is written as 17 and replaces any existing row that has key 17.
        supportSQLiteStatement.bindLong(1, mediaContainer.id);
        // sourceId, parentId and tvboxSiteId are primitives, so they are bound as numbers and are
        // never NULL.
        supportSQLiteStatement.bindLong(2, mediaContainer.sourceId);
        supportSQLiteStatement.bindLong(3, mediaContainer.parentId);
        supportSQLiteStatement.bindLong(4, mediaContainer.tvboxSiteId);
        // Each nullable String field is bound as NULL when it is null, and as text otherwise.
        String remoteId = mediaContainer.remoteId;
        if (remoteId == null) {
            supportSQLiteStatement.bindNull(5);
        } else {
            supportSQLiteStatement.bindString(5, remoteId);
        }
        String pathOrKey = mediaContainer.pathOrKey;
        if (pathOrKey == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindString(6, pathOrKey);
        }
        String driveId = mediaContainer.driveId;
        if (driveId == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, driveId);
        }
        String type = mediaContainer.type;
        if (type == null) {
            supportSQLiteStatement.bindNull(8);
        } else {
            supportSQLiteStatement.bindString(8, type);
        }
        String title = mediaContainer.title;
        if (title == null) {
            supportSQLiteStatement.bindNull(9);
        } else {
            supportSQLiteStatement.bindString(9, title);
        }
        String imageUrl = mediaContainer.imageUrl;
        if (imageUrl == null) {
            supportSQLiteStatement.bindNull(10);
        } else {
            supportSQLiteStatement.bindString(10, imageUrl);
        }
        // SQLite has no boolean type, so scanEnabled is stored as 1 for true and 0 for false.
        supportSQLiteStatement.bindLong(11, mediaContainer.scanEnabled ? 1L : 0L);
        String syncStrategy = mediaContainer.syncStrategy;
        if (syncStrategy == null) {
            supportSQLiteStatement.bindNull(12);
        } else {
            supportSQLiteStatement.bindString(12, syncStrategy);
        }
        // The count and the three timestamps are copied unchanged; this adapter computes none of
        // them.
        supportSQLiteStatement.bindLong(13, mediaContainer.itemCount);
        supportSQLiteStatement.bindLong(14, mediaContainer.lastSyncedAt);
        supportSQLiteStatement.bindLong(15, mediaContainer.createdAt);
        supportSQLiteStatement.bindLong(16, mediaContainer.updatedAt);
    }

    public MediaContainerInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // The 16 column names must stay in step with the bind indexes 1 to 16.
        return "INSERT OR REPLACE INTO `media_container` (`id`,`sourceId`,`parentId`,`tvboxSiteId`,`remoteId`,`pathOrKey`,`driveId`,`type`,`title`,`imageUrl`,`scanEnabled`,`syncStrategy`,`itemCount`,`lastSyncedAt`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
