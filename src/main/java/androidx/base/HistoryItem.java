package androidx.base;

/** A watched item: its url and title, where playback got to (playNote), and the line the history shows. */
public class HistoryItem {
    public String url;
    public String title;
    public String playNote;
    /** Filled in by the history screen; not stored. */
    public transient String note;

    public HistoryItem(String url, String title, String playNote) {
        this.url = url;
        this.title = title;
        this.playNote = playNote;
    }
}
