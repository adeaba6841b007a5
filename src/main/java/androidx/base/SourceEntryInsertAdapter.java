/*
 * Inserts SourceEntry objects into source_entry with a 27-placeholder INSERT OR REPLACE statement.
 * bind fills the slots in the order the column list gives. Primitive fields are bound as numbers,
 * and String fields become NULL when they are null. The id placeholder is wrapped in nullif, so a
 * new entity with id 0 is stored with a NULL id, while a nonzero id replaces any row that has the
 * same key.
 */
package androidx.base;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SourceEntryInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object entity) {
        // Any entity that is not a SourceEntry fails this cast before anything is bound.
        SourceEntry sourceEntry = (SourceEntry) entity;
        // Example: id 0 becomes NULL through nullif(?, 0), and id 99 is written as 99, replacing
        // any existing row 99.
        supportSQLiteStatement.bindLong(1, sourceEntry.id);
        supportSQLiteStatement.bindLong(2, sourceEntry.sourceId);
        // containerId, parentEntryId and canonicalContentId are primitive longs. An entry with no
        // link therefore stores a number such as 0, never NULL.
        supportSQLiteStatement.bindLong(3, sourceEntry.containerId);
        supportSQLiteStatement.bindLong(4, sourceEntry.parentEntryId);
        supportSQLiteStatement.bindLong(5, sourceEntry.canonicalContentId);
        // Each nullable String follows this rule: null is bound as SQL NULL, and any other value,
        // including "", is bound as text.
        String remoteId = sourceEntry.remoteId;
        if (remoteId == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindString(6, remoteId);
        }
        String remoteParentId = sourceEntry.remoteParentId;
        if (remoteParentId == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, remoteParentId);
        }
        String entryType = sourceEntry.entryType;
        if (entryType == null) {
            supportSQLiteStatement.bindNull(8);
        } else {
            supportSQLiteStatement.bindString(8, entryType);
        }
        String title = sourceEntry.title;
        if (title == null) {
            supportSQLiteStatement.bindNull(9);
        } else {
            supportSQLiteStatement.bindString(9, title);
        }
        String originalTitle = sourceEntry.originalTitle;
        if (originalTitle == null) {
            supportSQLiteStatement.bindNull(10);
        } else {
            supportSQLiteStatement.bindString(10, originalTitle);
        }
        String sortTitle = sourceEntry.sortTitle;
        if (sortTitle == null) {
            supportSQLiteStatement.bindNull(11);
        } else {
            supportSQLiteStatement.bindString(11, sortTitle);
        }
        // Season, episode, year and runtime are numbers taken straight from the entity, with no
        // range checks made here.
        supportSQLiteStatement.bindLong(12, sourceEntry.year);
        supportSQLiteStatement.bindLong(13, sourceEntry.seasonNumber);
        supportSQLiteStatement.bindLong(14, sourceEntry.episodeNumber);
        supportSQLiteStatement.bindLong(15, sourceEntry.runtimeMs);
        String fileExtension = sourceEntry.fileExtension;
        if (fileExtension == null) {
            supportSQLiteStatement.bindNull(16);
        } else {
            supportSQLiteStatement.bindString(16, fileExtension);
        }
        // fileSize and modifiedAt are bound as 64-bit integers and copied unchanged.
        supportSQLiteStatement.bindLong(17, sourceEntry.fileSize);
        supportSQLiteStatement.bindLong(18, sourceEntry.modifiedAt);
        String posterUrl = sourceEntry.posterUrl;
        if (posterUrl == null) {
            supportSQLiteStatement.bindNull(19);
        } else {
            supportSQLiteStatement.bindString(19, posterUrl);
        }
        String backdropUrl = sourceEntry.backdropUrl;
        if (backdropUrl == null) {
            supportSQLiteStatement.bindNull(20);
        } else {
            supportSQLiteStatement.bindString(20, backdropUrl);
        }
        String metadataJson = sourceEntry.metadataJson;
        if (metadataJson == null) {
            supportSQLiteStatement.bindNull(21);
        } else {
            supportSQLiteStatement.bindString(21, metadataJson);
        }
        String fingerprint = sourceEntry.fingerprint;
        if (fingerprint == null) {
            supportSQLiteStatement.bindNull(22);
        } else {
            supportSQLiteStatement.bindString(22, fingerprint);
        }
        String availability = sourceEntry.availability;
        if (availability == null) {
            supportSQLiteStatement.bindNull(23);
        } else {
            supportSQLiteStatement.bindString(23, availability);
        }
        String matchStatus = sourceEntry.matchStatus;
        if (matchStatus == null) {
            supportSQLiteStatement.bindNull(24);
        } else {
            supportSQLiteStatement.bindString(24, matchStatus);
        }
        // All three timestamps are copied as they are; nothing in this adapter refreshes
        // updatedAt.
        supportSQLiteStatement.bindLong(25, sourceEntry.lastSeenAt);
        supportSQLiteStatement.bindLong(26, sourceEntry.createdAt);
        supportSQLiteStatement.bindLong(27, sourceEntry.updatedAt);
    }

    public SourceEntryInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // Adding or reordering a column here requires the same change to the bind indexes, or
        // every value after that point moves by one slot.
        return "INSERT OR REPLACE INTO `source_entry` (`id`,`sourceId`,`containerId`,`parentEntryId`,`canonicalContentId`,`remoteId`,`remoteParentId`,`entryType`,`title`,`originalTitle`,`sortTitle`,`year`,`seasonNumber`,`episodeNumber`,`runtimeMs`,`fileExtension`,`fileSize`,`modifiedAt`,`posterUrl`,`backdropUrl`,`metadataJson`,`fingerprint`,`availability`,`matchStatus`,`lastSeenAt`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
