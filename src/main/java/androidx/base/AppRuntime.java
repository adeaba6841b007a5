package androidx.base;

import android.app.Application;

import androidx.room.Room;

import com.orhanobut.hawk.Hawk;

/**
 * The application: it opens the settings store before any screen reads it and hands itself out to
 * code that has no context of its own.
 */
public class AppRuntime extends Application {
    private static AppRuntime instance;
    private MediaLibraryDatabase database;
    /** Set when the first home of this run has asked for the lock, so that later homes of the run do not. */
    public boolean lockChecked;

    public static AppRuntime current() {
        return instance;
    }

    /** The app's one media-library database, opened on first use. */
    public synchronized MediaLibraryDatabase database() {
        if (database == null) {
            // The home rebuilds its list from the stored sites in a task on the main thread.
            database = Room.databaseBuilder(this, MediaLibraryDatabase.class, "media_library.db").allowMainThreadQueries().build();
        }
        return database;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Hawk.init(this).build();
    }
}
