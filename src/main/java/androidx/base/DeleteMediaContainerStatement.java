/*
 * Deletes one media_container row by id. The caller binds that id to parameter 1, and an id that
 * matches no row removes nothing.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteMediaContainerStatement extends SharedSQLiteStatement {
  public DeleteMediaContainerStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    return "DELETE FROM media_container WHERE id = ?";
  }
}
