/*
 * Inserts ParseRule objects into tvbox_parse_rule. bind fills ten placeholders in the order the
 * column list gives. An id of 0 becomes NULL through nullif, and OR REPLACE swaps out any row
 * whose key clashes with the new one.
 */
package androidx.base;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ParseRuleInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object entity) {
        ParseRule parseRule = (ParseRule) entity;
        // For example, id 0 is stored as NULL through nullif, while id 3 overwrites the existing
        // row 3.
        supportSQLiteStatement.bindLong(1, parseRule.id);
        supportSQLiteStatement.bindLong(2, parseRule.sourceId);
        // A null name or url is bound as NULL; any other value is bound as text.
        String name = parseRule.name;
        if (name == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, name);
        }
        String url = parseRule.url;
        if (url == null) {
            supportSQLiteStatement.bindNull(4);
        } else {
            supportSQLiteStatement.bindString(4, url);
        }
        supportSQLiteStatement.bindLong(5, parseRule.type);
        String extJson = parseRule.extJson;
        if (extJson == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindString(6, extJson);
        }
        // defaultRule and enabled are each stored as 1 or 0.
        supportSQLiteStatement.bindLong(7, parseRule.defaultRule ? 1L : 0L);
        supportSQLiteStatement.bindLong(8, parseRule.enabled ? 1L : 0L);
        supportSQLiteStatement.bindLong(9, parseRule.sortOrder);
        supportSQLiteStatement.bindLong(10, parseRule.updatedAt);
    }

    public ParseRuleInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // The order of the columns here must match bind indexes 1 to 10.
        return "INSERT OR REPLACE INTO `tvbox_parse_rule` (`id`,`sourceId`,`name`,`url`,`type`,`extJson`,`defaultRule`,`enabled`,`sortOrder`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
    }
}
