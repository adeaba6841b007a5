/*
 * Keeps the user's saved media as one JSON array string under a Hawk key. Every call reads or
 * rewrites the whole list, and no copy is held in memory, so each method sees the latest save.
 * Every write goes through save, which also posts RefreshEvent(1) on the default EventBus.
 */
package androidx.base;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.hawk.Hawk;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Where the saved media (favourites) are kept. */
public final class MediaRepository {
    static final MediaRepository INSTANCE = new MediaRepository();
    public final Store store = new Store();

    public static MediaRepository getInstance() {
        return INSTANCE;
    }

    public Store getStore() {
        return store;
    }

    /** The saved media as a JSON list in Hawk, newest first; each change posts RefreshEvent(1). */
    public static final class Store {
        static final String KEY = "saved_media";
        static final Type TYPE = TypeToken.getParameterized(List.class, SavedMedia.class).getType();

        /**
         * When nothing is stored yet, the default "[]" parses to an empty list, which add and
         * delete then change and save.
         */
        public List<SavedMedia> loadAll() {
            return new Gson().fromJson(Hawk.get(KEY, "[]"), TYPE);
        }

        public boolean contains(String url) {
            for (SavedMedia media : loadAll()) {
                if (Objects.equals(media.url, url)) return true;
            }
            return false;
        }

        public void add(SavedMedia media) {
            List<SavedMedia> all = loadAll();
            // Inserting at index 0 keeps the newest first. add does not check contains, so one url
            // can be stored twice, and delete then removes every copy.
            all.add(0, media);
            save(all);
        }

        public void delete(String url) {
            List<SavedMedia> all = loadAll();
            all.removeIf(media -> Objects.equals(media.url, url));
            save(all);
        }

        public void clear() {
            save(new ArrayList<>());
        }

        void save(List<SavedMedia> all) {
            Hawk.put(KEY, new Gson().toJson(all));
            EventBus.getDefault().post(new RefreshEvent(1));
        }
    }
}
