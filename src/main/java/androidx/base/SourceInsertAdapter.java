/*
 * Maps a Source object onto one INSERT OR REPLACE into the source table. bind fills the 12
 * placeholders in the same order as the column list, turns null strings into SQL NULL and turns
 * the boolean into an integer.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SourceInsertAdapter extends EntityInsertionAdapter<Source> {
  public SourceInsertAdapter(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    // nullif(?, 0) sends an id of 0 to the table as NULL, while a nonzero id replaces any row it
    // clashes with.
    return "INSERT OR REPLACE INTO `source` (`id`,`sourceType`,`provider`,`name`,`endpoint`,`displayOrder`,`enabled`,`status`,`settingsJson`,`lastSyncAt`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(@NonNull final SupportSQLiteStatement statement,
      @NonNull final Source entity) {
    statement.bindLong(1, entity.id);
    if (entity.sourceType == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.sourceType);
    }
    if (entity.provider == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.provider);
    }
    if (entity.name == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.name);
    }
    if (entity.endpoint == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.endpoint);
    }
    // displayOrder is bound as a long with no null branch.
    statement.bindLong(6, entity.displayOrder);
    // enabled is stored as 1 or 0, because SQLite keeps booleans as integers.
    final int enabledFlag = entity.enabled ? 1 : 0;
    statement.bindLong(7, enabledFlag);
    if (entity.status == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entity.status);
    }
    if (entity.settingsJson == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, entity.settingsJson);
    }
    // lastSyncAt, createdAt and updatedAt are bound directly as longs, matching the last three
    // columns listed.
    statement.bindLong(10, entity.lastSyncAt);
    statement.bindLong(11, entity.createdAt);
    statement.bindLong(12, entity.updatedAt);
  }
}
