/*
 * Wraps a reusable statement that clears the whole source_entry table. It has no placeholders, so
 * running it needs no bound values.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllSourceEntriesStatement extends SharedSQLiteStatement {
  public DeleteAllSourceEntriesStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    return "DELETE FROM source_entry";
  }
}
