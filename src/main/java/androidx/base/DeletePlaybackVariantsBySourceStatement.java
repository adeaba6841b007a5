/*
 * Deletes the playback_variant rows whose entry belongs to the source bound at parameter 1,
 * finding those entries through a subquery on source_entry. It must run before those entries are
 * deleted, or the subquery finds nothing.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeletePlaybackVariantsBySourceStatement extends SharedSQLiteStatement {
  public DeletePlaybackVariantsBySourceStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    return "DELETE FROM playback_variant WHERE sourceEntryId IN (SELECT id FROM source_entry WHERE sourceId = ?)";
  }
}
