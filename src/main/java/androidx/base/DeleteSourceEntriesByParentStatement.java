/*
 * Deletes the source_entry rows under one remote parent of one source, with sourceId bound at 1
 * and remoteParentId at 2. Rows whose entryType is 'media' are kept, and so are rows where it is
 * NULL.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteSourceEntriesByParentStatement extends SharedSQLiteStatement {
  public DeleteSourceEntriesByParentStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    return "DELETE FROM source_entry WHERE sourceId = ? AND remoteParentId = ? AND entryType != 'media'";
  }
}
