package androidx.base;

/**
 * One track of the player's music queue.
 */
public final class QueueEntry {
    public final String url;
    public final String title;
    public final String artist;
    /** Milliseconds; 0 when unknown. */
    public final long duration;
    /** Cover art URL, or null. */
    public final String coverUrl;

    public QueueEntry(String url, String title, String artist, long duration, String coverUrl) {
        this.url = url;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.coverUrl = coverUrl;
    }
}
