/*
 * Writes a TvboxSite into tvbox_site through INSERT OR REPLACE. Room prepares the statement from
 * createQuery, and bind fills all 22 placeholders by position. Nullable strings become SQL NULL,
 * each boolean flag becomes 1 or 0, and numbers are bound directly, so the bind order must follow
 * the column list exactly.
 */
package androidx.base;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class TvboxSiteInsertAdapter extends EntityInsertionAdapter<TvboxSite> {
  public TvboxSiteInsertAdapter(@NonNull final RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    // nullif(?, 0) makes an id of 0 arrive as NULL. A nonzero id is stored as given, and any row
    // it clashes with is replaced.
    return "INSERT OR REPLACE INTO `tvbox_site` (`id`,`sourceId`,`siteKey`,`name`,`api`,`siteType`,`searchable`,`quickSearch`,`filterable`,`playerUrl`,`ext`,`spiderJarUrl`,`categoriesJson`,`playerType`,`timeoutSeconds`,`clickSelector`,`style`,`enabled`,`sortOrder`,`lastSyncAt`,`lastError`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(@NonNull final SupportSQLiteStatement statement,
      @NonNull final TvboxSite entity) {
    statement.bindLong(1, entity.id);
    // sourceId is bound as a long with no null branch and no mapping of zero.
    statement.bindLong(2, entity.sourceId);
    if (entity.siteKey == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.siteKey);
    }
    if (entity.name == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.name);
    }
    if (entity.api == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.api);
    }
    // siteType is bound as a long, unlike the string fields around it.
    statement.bindLong(6, entity.siteType);
    // The three capability flags each become 1 for true or 0 for false, and slots 7 to 9 follow
    // the searchable, quickSearch and filterable order of the column list.
    final int searchableFlag = entity.searchable ? 1 : 0;
    statement.bindLong(7, searchableFlag);
    final int quickSearchFlag = entity.quickSearch ? 1 : 0;
    statement.bindLong(8, quickSearchFlag);
    final int filterableFlag = entity.filterable ? 1 : 0;
    statement.bindLong(9, filterableFlag);
    if (entity.playerUrl == null) {
      statement.bindNull(10);
    } else {
      statement.bindString(10, entity.playerUrl);
    }
    if (entity.ext == null) {
      statement.bindNull(11);
    } else {
      statement.bindString(11, entity.ext);
    }
    if (entity.spiderJarUrl == null) {
      statement.bindNull(12);
    } else {
      statement.bindString(12, entity.spiderJarUrl);
    }
    if (entity.categoriesJson == null) {
      statement.bindNull(13);
    } else {
      statement.bindString(13, entity.categoriesJson);
    }
    // playerType and timeoutSeconds are bound as integers with no null branch, so a timeout of 0
    // is stored as 0.
    statement.bindLong(14, entity.playerType);
    statement.bindLong(15, entity.timeoutSeconds);
    if (entity.clickSelector == null) {
      statement.bindNull(16);
    } else {
      statement.bindString(16, entity.clickSelector);
    }
    if (entity.style == null) {
      statement.bindNull(17);
    } else {
      statement.bindString(17, entity.style);
    }
    // enabled uses the same 1 or 0 mapping as the flags above, and sortOrder and lastSyncAt follow
    // it as plain longs.
    final int enabledFlag = entity.enabled ? 1 : 0;
    statement.bindLong(18, enabledFlag);
    statement.bindLong(19, entity.sortOrder);
    statement.bindLong(20, entity.lastSyncAt);
    // A null lastError is stored as SQL NULL, while any string, even an empty one, is stored as
    // text.
    if (entity.lastError == null) {
      statement.bindNull(21);
    } else {
      statement.bindString(21, entity.lastError);
    }
    statement.bindLong(22, entity.updatedAt);
  }
}
