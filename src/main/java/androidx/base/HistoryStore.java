package androidx.base;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.hawk.Hawk;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** The watch history as a JSON list in Hawk, latest first, one entry per url; each change posts RefreshEvent(1). */
public final class HistoryStore {
    static final String KEY = "watch_history";
    static final Type TYPE = TypeToken.getParameterized(List.class, HistoryItem.class).getType();

    public static List<HistoryItem> getRecent(int limit) {
        List<HistoryItem> all = new Gson().fromJson(Hawk.get(KEY, "[]"), TYPE);
        return all.size() > limit ? all.subList(0, limit) : all;
    }

    /** Puts what was played first, in place of an earlier entry of the same url. */
    public static void record(String url, String title, String playNote) {
        List<HistoryItem> all = getRecent(Integer.MAX_VALUE);
        all.removeIf(item -> Objects.equals(item.url, url));
        all.add(0, new HistoryItem(url, title, playNote));
        save(all);
    }

    public static void delete(String url) {
        List<HistoryItem> all = getRecent(Integer.MAX_VALUE);
        all.removeIf(item -> Objects.equals(item.url, url));
        save(all);
    }

    public static void clear() {
        save(new ArrayList<>());
    }

    static void save(List<HistoryItem> all) {
        Hawk.put(KEY, new Gson().toJson(all));
        EventBus.getDefault().post(new RefreshEvent(1));
    }
}
