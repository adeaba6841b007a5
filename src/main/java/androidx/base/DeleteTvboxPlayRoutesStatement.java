/*
 * Deletes the tvbox_play_route rows for a whole source by matching their sourceEntryId against the
 * ids of that source's source_entry rows. It must run while those entries still exist.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteTvboxPlayRoutesStatement extends SharedSQLiteStatement {
  public DeleteTvboxPlayRoutesStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    return "DELETE FROM tvbox_play_route WHERE sourceEntryId IN (SELECT id FROM source_entry WHERE sourceId = ?)";
  }
}
