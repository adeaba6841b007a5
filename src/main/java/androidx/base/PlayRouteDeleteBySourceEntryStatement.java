/*
 * Holds a shared Room delete statement that removes all tvbox_play_route rows whose sourceEntryId
 * equals the value bound at index 1.
 */
package androidx.base;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class PlayRouteDeleteBySourceEntryStatement extends SharedSQLiteStatement {
    public PlayRouteDeleteBySourceEntryStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM tvbox_play_route WHERE sourceEntryId = ?";
    }
}
