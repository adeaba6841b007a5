/*
 * Clears every source_entry row that belongs to one source, with the sourceId bound at parameter
 * 1. Any delete of variants or routes that finds entries by sourceId must run before this one.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteSourceEntriesStatement extends SharedSQLiteStatement {
  public DeleteSourceEntriesStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    return "DELETE FROM source_entry WHERE sourceId = ?";
  }
}
