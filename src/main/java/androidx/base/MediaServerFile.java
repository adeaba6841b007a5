package androidx.base;

/**
 * A file of a media server, as its listing names it: one level, so its name is its path there.
 */
public final class MediaServerFile {
    public final String name;

    public MediaServerFile(String name) {
        this.name = name;
    }
}
