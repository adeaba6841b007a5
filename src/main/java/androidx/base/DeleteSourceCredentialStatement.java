/*
 * Removes the source_credential rows for one source. The caller binds the sourceId as parameter 1,
 * and a source with no credentials affects zero rows.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteSourceCredentialStatement extends SharedSQLiteStatement {
  public DeleteSourceCredentialStatement(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    return "DELETE FROM source_credential WHERE sourceId = ?";
  }
}
