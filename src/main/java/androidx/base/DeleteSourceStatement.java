/*
 * Removes one row from source by its id, bound at parameter 1. Rows in other tables that refer to
 * this source are not touched by this statement.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteSourceStatement extends SharedSQLiteStatement {
  public DeleteSourceStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    return "DELETE FROM source WHERE id = ?";
  }
}
