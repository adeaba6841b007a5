package androidx.base;

/**
 * A file of a media server, as its listing names it: one level, so its name is its path there.
 */
public final class bp0 {
    public final String name;

    public bp0(String name) {
        this.name = name;
    }
}
