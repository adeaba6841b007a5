/*
 * Holds a reusable Room statement that deletes every tvbox_config row whose sourceId matches the
 * single bound value.
 */
package androidx.base;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ConfigDeleteBySourceStatement extends SharedSQLiteStatement {
    public ConfigDeleteBySourceStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // Callers acquire the shared statement, bind the source id at index 1, execute it, and
        // then release it so the compiled statement can be reused.
        return "DELETE FROM tvbox_config WHERE sourceId = ?";
    }
}
