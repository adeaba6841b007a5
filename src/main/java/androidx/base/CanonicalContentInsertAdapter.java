/*
 * Binds a CanonicalContent object into one INSERT OR REPLACE on the canonical_content table
 * through Room's EntityInsertionAdapter. Room prepares the SQL from createQuery and then calls
 * bind once for each entity before it runs the statement. Every parameter is set by its 1-based
 * position, so the bind order must match the column list in the query, and a new column needs a
 * matching slot in both places.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class CanonicalContentInsertAdapter extends EntityInsertionAdapter<CanonicalContent> {
  public CanonicalContentInsertAdapter(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    // nullif(?, 0) turns an id of 0 into NULL, so the id column never receives 0 from this
    // adapter. A nonzero id is written as given, and OR REPLACE settles any uniqueness clash by
    // deleting the clashing row before the insert.
    return "INSERT OR REPLACE INTO `canonical_content` (`id`,`parentId`,`kind`,`tmdbId`,`tvdbId`,`imdbId`,`title`,`originalTitle`,`sortTitle`,`overview`,`tagline`,`releaseDate`,`year`,`runtimeMs`,`genresJson`,`rating`,`posterUrl`,`backdropUrl`,`logoUrl`,`metadataProvider`,`metadataUpdatedAt`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(@NonNull final SupportSQLiteStatement statement,
      @NonNull final CanonicalContent entity) {
    // The id is bound as a long even when it is 0, because the zero check happens in the SQL and
    // not here.
    statement.bindLong(1, entity.id);
    statement.bindLong(2, entity.parentId);
    // Each nullable String gets bindNull instead of bindString, because bindString does not accept
    // null; a null reference is stored as SQL NULL.
    if (entity.kind == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.kind);
    }
    if (entity.tmdbId == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.tmdbId);
    }
    if (entity.tvdbId == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.tvdbId);
    }
    if (entity.imdbId == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.imdbId);
    }
    if (entity.title == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, entity.title);
    }
    if (entity.originalTitle == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entity.originalTitle);
    }
    if (entity.sortTitle == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, entity.sortTitle);
    }
    if (entity.overview == null) {
      statement.bindNull(10);
    } else {
      statement.bindString(10, entity.overview);
    }
    if (entity.tagline == null) {
      statement.bindNull(11);
    } else {
      statement.bindString(11, entity.tagline);
    }
    if (entity.releaseDate == null) {
      statement.bindNull(12);
    } else {
      statement.bindString(12, entity.releaseDate);
    }
    // year and runtimeMs are bound with no null branch, so these columns never get NULL from this
    // adapter.
    statement.bindLong(13, entity.year);
    statement.bindLong(14, entity.runtimeMs);
    if (entity.genresJson == null) {
      statement.bindNull(15);
    } else {
      statement.bindString(15, entity.genresJson);
    }
    // rating is stored as a REAL value through bindDouble.
    statement.bindDouble(16, entity.rating);
    if (entity.posterUrl == null) {
      statement.bindNull(17);
    } else {
      statement.bindString(17, entity.posterUrl);
    }
    if (entity.backdropUrl == null) {
      statement.bindNull(18);
    } else {
      statement.bindString(18, entity.backdropUrl);
    }
    if (entity.logoUrl == null) {
      statement.bindNull(19);
    } else {
      statement.bindString(19, entity.logoUrl);
    }
    if (entity.metadataProvider == null) {
      statement.bindNull(20);
    } else {
      statement.bindString(20, entity.metadataProvider);
    }
    // The last three long slots line up with the final three columns in the query:
    // metadataUpdatedAt, createdAt and updatedAt.
    statement.bindLong(21, entity.metadataUpdatedAt);
    statement.bindLong(22, entity.createdAt);
    statement.bindLong(23, entity.updatedAt);
  }
}
