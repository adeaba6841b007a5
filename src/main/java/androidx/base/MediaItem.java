package androidx.base;

/**
 * One row of the media center's local list: a file or folder, keyed by its document URI.
 */
public final class MediaItem {
    public final String key;
    public final String name;
    public final boolean isFolder;

    public MediaItem(String key, String name, boolean isFolder) {
        this.key = key;
        this.name = name;
        this.isFolder = isFolder;
    }
}
