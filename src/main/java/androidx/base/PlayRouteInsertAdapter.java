/*
 * Inserts AuthRecord objects as tvbox_play_route rows with a ten-placeholder INSERT OR REPLACE.
 * bind copies the fields in column order and binds the note column as NULL in every case. An id of
 * 0 becomes NULL through nullif.
 */
package androidx.base;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PlayRouteInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object entity) {
        // The entity must be an AuthRecord; its fields supply the values for the route columns.
        AuthRecord authRecord = (AuthRecord) entity;
        supportSQLiteStatement.bindLong(1, authRecord.id);
        supportSQLiteStatement.bindLong(2, authRecord.sourceEntryId);
        supportSQLiteStatement.bindLong(3, authRecord.routeIndex);
        String flag = authRecord.flag;
        if (flag == null) {
            supportSQLiteStatement.bindNull(4);
        } else {
            supportSQLiteStatement.bindString(4, flag);
        }
        String server = authRecord.server;
        if (server == null) {
            supportSQLiteStatement.bindNull(5);
        } else {
            supportSQLiteStatement.bindString(5, server);
        }
        // Slot 6 is the note column, and it is bound as NULL for every row. A replaced row
        // therefore loses any note it had before.
        supportSQLiteStatement.bindNull(6);
        String rawItems = authRecord.rawItems;
        if (rawItems == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, rawItems);
        }
        supportSQLiteStatement.bindLong(8, authRecord.sortOrder);
        // enabled is stored as 1 or 0.
        supportSQLiteStatement.bindLong(9, authRecord.enabled ? 1L : 0L);
        supportSQLiteStatement.bindLong(10, authRecord.updatedAt);
    }

    public PlayRouteInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // When the key clashes, OR REPLACE deletes the old row and inserts this one in its place.
        return "INSERT OR REPLACE INTO `tvbox_play_route` (`id`,`sourceEntryId`,`routeIndex`,`flag`,`server`,`note`,`rawItems`,`sortOrder`,`enabled`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
    }
}
