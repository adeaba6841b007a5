package androidx.base;

import com.orhanobut.hawk.Hawk;

/** Small remembered values (such as track choices) in the app's settings store. */
public final class PreferenceStore {
    public static void put(String key, int value) {
        Hawk.put(key, value);
    }

    public static Object get(String key) {
        return Hawk.get(key);
    }
}
