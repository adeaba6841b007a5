/*
 * Holds a shared, reusable Room statement that deletes every tvbox_parse_rule row belonging to the
 * source id bound at index 1.
 */
package androidx.base;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ParseRuleDeleteBySourceStatement extends SharedSQLiteStatement {
    public ParseRuleDeleteBySourceStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM tvbox_parse_rule WHERE sourceId = ?";
    }
}
