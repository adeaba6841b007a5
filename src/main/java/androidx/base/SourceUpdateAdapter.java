/*
 * Rewrites an existing source row from a Source object using Room's update adapter. The query sets
 * 12 columns and then selects the row with a WHERE id placeholder. bind fills slots 1 to 12 in
 * column order and binds the id again in slot 13, so the row keeps its key.
 */
package androidx.base;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SourceUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object entity) {
        // Passing anything other than a Source fails here with a ClassCastException.
        Source source = (Source) entity;
        // The id in slot 1 is the SET target, and the same id in slot 13 selects the row.
        supportSQLiteStatement.bindLong(1, source.id);
        // Null strings are bound as SQL NULL and clear the stored column.
        String sourceType = source.sourceType;
        if (sourceType == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, sourceType);
        }
        String provider = source.provider;
        if (provider == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, provider);
        }
        String name = source.name;
        if (name == null) {
            supportSQLiteStatement.bindNull(4);
        } else {
            supportSQLiteStatement.bindString(4, name);
        }
        String endpoint = source.endpoint;
        if (endpoint == null) {
            supportSQLiteStatement.bindNull(5);
        } else {
            supportSQLiteStatement.bindString(5, endpoint);
        }
        supportSQLiteStatement.bindLong(6, source.displayOrder);
        // enabled is stored as 1 or 0.
        supportSQLiteStatement.bindLong(7, source.enabled ? 1L : 0L);
        String status = source.status;
        if (status == null) {
            supportSQLiteStatement.bindNull(8);
        } else {
            supportSQLiteStatement.bindString(8, status);
        }
        String settingsJson = source.settingsJson;
        if (settingsJson == null) {
            supportSQLiteStatement.bindNull(9);
        } else {
            supportSQLiteStatement.bindString(9, settingsJson);
        }
        supportSQLiteStatement.bindLong(10, source.lastSyncAt);
        supportSQLiteStatement.bindLong(11, source.createdAt);
        supportSQLiteStatement.bindLong(12, source.updatedAt);
        // Example: with id 5 the update is "... WHERE id = 5". If no such row exists, zero rows
        // change.
        supportSQLiteStatement.bindLong(13, source.id);
    }

    public SourceUpdateAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // The SET order must match bind slots 1 to 12, and the WHERE placeholder must stay last.
        return "UPDATE OR ABORT `source` SET `id` = ?,`sourceType` = ?,`provider` = ?,`name` = ?,`endpoint` = ?,`displayOrder` = ?,`enabled` = ?,`status` = ?,`settingsJson` = ?,`lastSyncAt` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?";
    }
}
