/*
 * Rewrites an existing media_container row from a MediaContainer object using Room's update
 * adapter. createQuery supplies an UPDATE OR ABORT with 16 SET placeholders followed by a WHERE id
 * placeholder, and bind fills all 17 of them. Slots 1 to 16 use the same order and null handling
 * as the insert adapter for this table, and slot 17 repeats the id to choose the row.
 */
package androidx.base;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class MediaContainerUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object entity) {
        // Passing any other entity type throws a ClassCastException here.
        MediaContainer mediaContainer = (MediaContainer) entity;
        // There is no nullif here, so an id of 0 is written back as 0, and it also matches only a
        // row whose id is 0.
        supportSQLiteStatement.bindLong(1, mediaContainer.id);
        supportSQLiteStatement.bindLong(2, mediaContainer.sourceId);
        supportSQLiteStatement.bindLong(3, mediaContainer.parentId);
        supportSQLiteStatement.bindLong(4, mediaContainer.tvboxSiteId);
        // Nullable strings become SQL NULL when they are null, and text otherwise.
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
        // The boolean is stored as 1 or 0 so that it fits an INTEGER column.
        supportSQLiteStatement.bindLong(11, mediaContainer.scanEnabled ? 1L : 0L);
        String syncStrategy = mediaContainer.syncStrategy;
        if (syncStrategy == null) {
            supportSQLiteStatement.bindNull(12);
        } else {
            supportSQLiteStatement.bindString(12, syncStrategy);
        }
        supportSQLiteStatement.bindLong(13, mediaContainer.itemCount);
        supportSQLiteStatement.bindLong(14, mediaContainer.lastSyncedAt);
        supportSQLiteStatement.bindLong(15, mediaContainer.createdAt);
        supportSQLiteStatement.bindLong(16, mediaContainer.updatedAt);
        // Example: if id is 8, the statement ends "WHERE id = 8". When no such row exists, zero
        // rows are updated.
        supportSQLiteStatement.bindLong(17, mediaContainer.id);
    }

    public MediaContainerUpdateAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // OR ABORT undoes this statement alone when a constraint fails; it does not undo the rest
        // of an open transaction.
        return "UPDATE OR ABORT `media_container` SET `id` = ?,`sourceId` = ?,`parentId` = ?,`tvboxSiteId` = ?,`remoteId` = ?,`pathOrKey` = ?,`driveId` = ?,`type` = ?,`title` = ?,`imageUrl` = ?,`scanEnabled` = ?,`syncStrategy` = ?,`itemCount` = ?,`lastSyncedAt` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?";
    }
}
