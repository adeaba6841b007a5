/*
 * Provides a shared statement that deletes every row in playback_variant with no filter. Nothing
 * needs to be bound before it runs.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllPlaybackVariantsStatement extends SharedSQLiteStatement {
  public DeleteAllPlaybackVariantsStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    return "DELETE FROM playback_variant";
  }
}
