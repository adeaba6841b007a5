package androidx.base;

/** One audio, video or subtitle track; index is the player's stream index. */
public class TrackItem {
    public int index;
    public String language;
    public String languageName;
    public String info;
    public boolean selected;
}
