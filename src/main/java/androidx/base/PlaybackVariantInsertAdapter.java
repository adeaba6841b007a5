/*
 * Writes a PlaybackVariant as one INSERT OR REPLACE row in playback_variant. Room prepares the SQL
 * from createQuery and calls bind for each entity, and bind fills the 19 positional parameters in
 * the same order as the column list. Null strings are stored as SQL NULL and the boolean is stored
 * as an integer.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PlaybackVariantInsertAdapter extends EntityInsertionAdapter<PlaybackVariant> {
  public PlaybackVariantInsertAdapter(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    // nullif(?, 0) sends an id of 0 as NULL rather than 0. A nonzero id is written as given, and
    // any row it clashes with is replaced because of OR REPLACE.
    return "INSERT OR REPLACE INTO `playback_variant` (`id`,`sourceEntryId`,`canonicalContentId`,`variantType`,`label`,`quality`,`resolution`,`hdrType`,`videoCodec`,`audioCodec`,`audioChannels`,`fileSize`,`durationMs`,`locatorJson`,`requestProfileJson`,`defaultForEntry`,`lastVerifiedAt`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(@NonNull final SupportSQLiteStatement statement,
      @NonNull final PlaybackVariant entity) {
    statement.bindLong(1, entity.id);
    // sourceEntryId and canonicalContentId are bound as plain longs with no null branch and no
    // mapping of zero, so a value of 0 is stored as 0.
    statement.bindLong(2, entity.sourceEntryId);
    statement.bindLong(3, entity.canonicalContentId);
    if (entity.variantType == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.variantType);
    }
    if (entity.label == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.label);
    }
    if (entity.quality == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.quality);
    }
    if (entity.resolution == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, entity.resolution);
    }
    if (entity.hdrType == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entity.hdrType);
    }
    if (entity.videoCodec == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, entity.videoCodec);
    }
    if (entity.audioCodec == null) {
      statement.bindNull(10);
    } else {
      statement.bindString(10, entity.audioCodec);
    }
    // audioChannels is bound as text, like the codec fields around it, and not as a number.
    if (entity.audioChannels == null) {
      statement.bindNull(11);
    } else {
      statement.bindString(11, entity.audioChannels);
    }
    // fileSize and durationMs are stored as integers with no null handling.
    statement.bindLong(12, entity.fileSize);
    statement.bindLong(13, entity.durationMs);
    if (entity.locatorJson == null) {
      statement.bindNull(14);
    } else {
      statement.bindString(14, entity.locatorJson);
    }
    if (entity.requestProfileJson == null) {
      statement.bindNull(15);
    } else {
      statement.bindString(15, entity.requestProfileJson);
    }
    // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false, and
    // anything reading it back must compare against those integers.
    final int defaultForEntryFlag = entity.defaultForEntry ? 1 : 0;
    statement.bindLong(16, defaultForEntryFlag);
    // The three long timestamps fill the last three slots, in the same order as lastVerifiedAt,
    // createdAt and updatedAt in the column list.
    statement.bindLong(17, entity.lastVerifiedAt);
    statement.bindLong(18, entity.createdAt);
    statement.bindLong(19, entity.updatedAt);
  }
}
