/*
 * Maps one CanonicalContent object onto a Room update statement for the canonical_content table.
 * Room first calls createQuery to compile the SQL, then calls bind once per entity before running
 * the statement. The SET list gives 23 columns in a fixed order, and a final placeholder for the
 * WHERE clause follows them. bind fills placeholders 1 to 23 in that same order and then places
 * the id again in slot 24. As a result, the update finds the row by its id and rewrites every
 * column, including id, which is set to the same value.
 */
package androidx.base;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Any change to a column in the query string must be made in bind at the same position, or values
 * will land in the wrong columns.
 */
public final class CanonicalContentUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object entity) {
        // Room passes the entity as an Object, so anything other than a CanonicalContent fails
        // here with a ClassCastException before any value is bound.
        CanonicalContent canonicalContent = (CanonicalContent) entity;
        // Slot 1 is the SET target for id, and the same value is bound again in slot 24 for the
        // WHERE clause.
        supportSQLiteStatement.bindLong(1, canonicalContent.id);
        supportSQLiteStatement.bindLong(2, canonicalContent.parentId);
        String kind = canonicalContent.kind;
        // Every nullable String field follows this pattern: a null field is bound as SQL NULL, and
        // any other value is bound as text. An empty string therefore stays empty text and is not
        // turned into NULL.
        if (kind == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, kind);
        }
        String tmdbId = canonicalContent.tmdbId;
        if (tmdbId == null) {
            supportSQLiteStatement.bindNull(4);
        } else {
            supportSQLiteStatement.bindString(4, tmdbId);
        }
        String tvdbId = canonicalContent.tvdbId;
        if (tvdbId == null) {
            supportSQLiteStatement.bindNull(5);
        } else {
            supportSQLiteStatement.bindString(5, tvdbId);
        }
        String imdbId = canonicalContent.imdbId;
        if (imdbId == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindString(6, imdbId);
        }
        String title = canonicalContent.title;
        if (title == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, title);
        }
        String originalTitle = canonicalContent.originalTitle;
        if (originalTitle == null) {
            supportSQLiteStatement.bindNull(8);
        } else {
            supportSQLiteStatement.bindString(8, originalTitle);
        }
        String sortTitle = canonicalContent.sortTitle;
        if (sortTitle == null) {
            supportSQLiteStatement.bindNull(9);
        } else {
            supportSQLiteStatement.bindString(9, sortTitle);
        }
        String overview = canonicalContent.overview;
        if (overview == null) {
            supportSQLiteStatement.bindNull(10);
        } else {
            supportSQLiteStatement.bindString(10, overview);
        }
        String tagline = canonicalContent.tagline;
        if (tagline == null) {
            supportSQLiteStatement.bindNull(11);
        } else {
            supportSQLiteStatement.bindString(11, tagline);
        }
        String releaseDate = canonicalContent.releaseDate;
        if (releaseDate == null) {
            supportSQLiteStatement.bindNull(12);
        } else {
            supportSQLiteStatement.bindString(12, releaseDate);
        }
        // year and runtimeMs are primitives, so they are never bound as NULL; an unset value is
        // written as whatever number the field holds, such as 0.
        supportSQLiteStatement.bindLong(13, canonicalContent.year);
        supportSQLiteStatement.bindLong(14, canonicalContent.runtimeMs);
        String genresJson = canonicalContent.genresJson;
        if (genresJson == null) {
            supportSQLiteStatement.bindNull(15);
        } else {
            supportSQLiteStatement.bindString(15, genresJson);
        }
        // rating is bound as a REAL through bindDouble, which keeps its fraction (7.5 stays 7.5).
        supportSQLiteStatement.bindDouble(16, canonicalContent.rating);
        String posterUrl = canonicalContent.posterUrl;
        if (posterUrl == null) {
            supportSQLiteStatement.bindNull(17);
        } else {
            supportSQLiteStatement.bindString(17, posterUrl);
        }
        String backdropUrl = canonicalContent.backdropUrl;
        if (backdropUrl == null) {
            supportSQLiteStatement.bindNull(18);
        } else {
            supportSQLiteStatement.bindString(18, backdropUrl);
        }
        String logoUrl = canonicalContent.logoUrl;
        if (logoUrl == null) {
            supportSQLiteStatement.bindNull(19);
        } else {
            supportSQLiteStatement.bindString(19, logoUrl);
        }
        String metadataProvider = canonicalContent.metadataProvider;
        if (metadataProvider == null) {
            supportSQLiteStatement.bindNull(20);
        } else {
            supportSQLiteStatement.bindString(20, metadataProvider);
        }
        // The three timestamp fields are bound as integers just as they are held. Nothing here
        // sets updatedAt, so the caller must refresh it before the update.
        supportSQLiteStatement.bindLong(21, canonicalContent.metadataUpdatedAt);
        supportSQLiteStatement.bindLong(22, canonicalContent.createdAt);
        supportSQLiteStatement.bindLong(23, canonicalContent.updatedAt);
        // Example: an entity with id 42 runs "... WHERE id = 42". If no row has id 42, no row
        // changes and no error is raised.
        supportSQLiteStatement.bindLong(24, canonicalContent.id);
    }

    public CanonicalContentUpdateAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // OR ABORT means a constraint violation stops this statement and undoes its changes.
        // Statements that already ran earlier in the same transaction keep their effects.
        return "UPDATE OR ABORT `canonical_content` SET `id` = ?,`parentId` = ?,`kind` = ?,`tmdbId` = ?,`tvdbId` = ?,`imdbId` = ?,`title` = ?,`originalTitle` = ?,`sortTitle` = ?,`overview` = ?,`tagline` = ?,`releaseDate` = ?,`year` = ?,`runtimeMs` = ?,`genresJson` = ?,`rating` = ?,`posterUrl` = ?,`backdropUrl` = ?,`logoUrl` = ?,`metadataProvider` = ?,`metadataUpdatedAt` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?";
    }
}
