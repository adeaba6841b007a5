/*
 * Deletes the single source_entry row that matches both sourceId at parameter 1 and remoteId at
 * parameter 2. A row with the same remoteId under a different source is left alone.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteSourceEntryByRemoteIdStatement extends SharedSQLiteStatement {
  public DeleteSourceEntryByRemoteIdStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    return "DELETE FROM source_entry WHERE sourceId = ? AND remoteId = ?";
  }
}
