/*
 * Removes every playback_variant row tied to one source entry. Parameter 1 takes the
 * sourceEntryId, and one run deletes all variants that match it.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeletePlaybackVariantsByEntryStatement extends SharedSQLiteStatement {
  public DeletePlaybackVariantsByEntryStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    return "DELETE FROM playback_variant WHERE sourceEntryId = ?";
  }
}
