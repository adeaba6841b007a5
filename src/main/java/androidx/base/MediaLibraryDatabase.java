package androidx.base;

import androidx.room.RoomDatabase;

/**
 * The media library's Room database (sources, their entries, configs and sync jobs); the app holds one,
 * {@link AppRuntime#database()}.
 */
public abstract class MediaLibraryDatabase extends RoomDatabase {
    public abstract MediaLibraryDao mediaLibraryDao();
}
