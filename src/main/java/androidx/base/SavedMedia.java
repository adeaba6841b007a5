package androidx.base;

/** A saved (favourite) media item: what the player plays it from and the title it shows. */
public class SavedMedia {
    public String url;
    public String title;

    public SavedMedia(String url, String title) {
        this.url = url;
        this.title = title;
    }
}
