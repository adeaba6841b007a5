/*
 * Inserts a SyncJob into sync_job with INSERT OR REPLACE. Room prepares the statement from
 * createQuery, and bind then fills its 14 positional slots for each entity in column order.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SyncJobInsertAdapter extends EntityInsertionAdapter<SyncJob> {
  public SyncJobInsertAdapter(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    // nullif(?, 0) turns a zero id into NULL. Any other id is written as given, and OR REPLACE
    // removes a conflicting row before the insert.
    return "INSERT OR REPLACE INTO `sync_job` (`id`,`sourceId`,`containerId`,`jobType`,`state`,`progressCurrent`,`progressTotal`,`cursorJson`,`summaryJson`,`errorMessage`,`startedAt`,`finishedAt`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(@NonNull final SupportSQLiteStatement statement,
      @NonNull final SyncJob entity) {
    statement.bindLong(1, entity.id);
    // sourceId and containerId are bound as longs without a null branch, so these columns never
    // receive NULL from this adapter.
    statement.bindLong(2, entity.sourceId);
    statement.bindLong(3, entity.containerId);
    if (entity.jobType == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.jobType);
    }
    if (entity.state == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.state);
    }
    // The progress counters are copied as they are, and nothing here checks that progressCurrent
    // stays at or below progressTotal.
    statement.bindLong(6, entity.progressCurrent);
    statement.bindLong(7, entity.progressTotal);
    if (entity.cursorJson == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entity.cursorJson);
    }
    if (entity.summaryJson == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, entity.summaryJson);
    }
    if (entity.errorMessage == null) {
      statement.bindNull(10);
    } else {
      statement.bindString(10, entity.errorMessage);
    }
    // The four long timestamps are bound without null handling, in the column order from startedAt
    // to updatedAt.
    statement.bindLong(11, entity.startedAt);
    statement.bindLong(12, entity.finishedAt);
    statement.bindLong(13, entity.createdAt);
    statement.bindLong(14, entity.updatedAt);
  }
}
