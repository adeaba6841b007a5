/*
 * Holds a reusable Room statement that empties the canonical_content table. It has no
 * placeholders, so callers acquire it and run it without binding anything.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllCanonicalContentStatement extends SharedSQLiteStatement {
  public DeleteAllCanonicalContentStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    return "DELETE FROM canonical_content";
  }
}
