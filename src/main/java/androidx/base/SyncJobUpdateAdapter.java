/*
 * Updates an existing sync_job row from a SyncJob, finding the row by its id. Room's
 * EntityDeletionOrUpdateAdapter prepares the UPDATE from createQuery and calls bind for each
 * entity. Slots 1 to 14 set the column values and slot 15 picks the row to change.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SyncJobUpdateAdapter extends EntityDeletionOrUpdateAdapter<SyncJob> {
  public SyncJobUpdateAdapter(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    // OR ABORT makes a constraint violation fail the statement and undo its changes. An id that
    // matches no row updates nothing and raises no error.
    return "UPDATE OR ABORT `sync_job` SET `id` = ?,`sourceId` = ?,`containerId` = ?,`jobType` = ?,`state` = ?,`progressCurrent` = ?,`progressTotal` = ?,`cursorJson` = ?,`summaryJson` = ?,`errorMessage` = ?,`startedAt` = ?,`finishedAt` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?";
  }

  @Override
  public void bind(@NonNull final SupportSQLiteStatement statement,
      @NonNull final SyncJob entity) {
    // The id column is set to its own value, because entity.id also fills the WHERE slot, so this
    // adapter never changes a row's key. There is no nullif here, so an id of 0 is matched as 0.
    statement.bindLong(1, entity.id);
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
    // Slots 6 to 14 must stay in the same order as the SET list. A shift would write values into
    // the wrong columns with no error, because most of them are the same type.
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
    statement.bindLong(11, entity.startedAt);
    statement.bindLong(12, entity.finishedAt);
    statement.bindLong(13, entity.createdAt);
    statement.bindLong(14, entity.updatedAt);
    // WHERE `id` = ?
    statement.bindLong(15, entity.id);
  }
}
