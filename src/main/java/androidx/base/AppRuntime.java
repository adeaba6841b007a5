package androidx.base;

import android.app.Application;

import com.orhanobut.hawk.Hawk;

/**
 * The application: it opens the settings store before any screen reads it and hands itself out to
 * code that has no context of its own.
 */
public class AppRuntime extends Application {
    private static AppRuntime instance;

    public static AppRuntime current() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Hawk.init(this).build();
    }
}
