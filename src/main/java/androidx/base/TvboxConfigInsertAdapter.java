/*
 * Stores a TvboxConfig as one row of tvbox_config with INSERT OR REPLACE, binding its 13 fields by
 * position in the order of the column list. The first column is sourceId and the query has no
 * nullif, so the source id is written exactly as given, even when it is 0.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class TvboxConfigInsertAdapter extends EntityInsertionAdapter<TvboxConfig> {
  public TvboxConfigInsertAdapter(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    // No key is generated here. If sourceId is unique, writing a config for a source that already
    // has one replaces the stored row under OR REPLACE.
    return "INSERT OR REPLACE INTO `tvbox_config` (`sourceId`,`configUrl`,`configCacheKey`,`configVersion`,`globalSpiderUrl`,`globalSpiderChecksum`,`jarCacheEnabled`,`wallpaperUrl`,`danmakuConfig`,`vipFlagsJson`,`rawConfigJson`,`loadedAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(@NonNull final SupportSQLiteStatement statement,
      @NonNull final TvboxConfig entity) {
    // sourceId is bound as a long with no zero or null handling.
    statement.bindLong(1, entity.sourceId);
    if (entity.configUrl == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.configUrl);
    }
    if (entity.configCacheKey == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.configCacheKey);
    }
    if (entity.configVersion == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.configVersion);
    }
    if (entity.globalSpiderUrl == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.globalSpiderUrl);
    }
    if (entity.globalSpiderChecksum == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.globalSpiderChecksum);
    }
    // jarCacheEnabled is stored as the integer 1 or 0, because SQLite has no boolean type.
    final int jarCacheEnabledFlag = entity.jarCacheEnabled ? 1 : 0;
    statement.bindLong(7, jarCacheEnabledFlag);
    if (entity.wallpaperUrl == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entity.wallpaperUrl);
    }
    if (entity.danmakuConfig == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, entity.danmakuConfig);
    }
    if (entity.vipFlagsJson == null) {
      statement.bindNull(10);
    } else {
      statement.bindString(10, entity.vipFlagsJson);
    }
    if (entity.rawConfigJson == null) {
      statement.bindNull(11);
    } else {
      statement.bindString(11, entity.rawConfigJson);
    }
    // loadedAt and updatedAt are bound as longs with no null branch, and they fill the last two
    // slots.
    statement.bindLong(12, entity.loadedAt);
    statement.bindLong(13, entity.updatedAt);
  }
}
