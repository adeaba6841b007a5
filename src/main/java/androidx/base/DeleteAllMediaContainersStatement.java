/*
 * Supplies a shared statement with no parameters that removes every row of media_container. Room
 * compiles it once and hands out the same instance through acquire and release.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllMediaContainersStatement extends SharedSQLiteStatement {
  public DeleteAllMediaContainersStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    return "DELETE FROM media_container";
  }
}
