package androidx.base;

/** The file name behind a playback source (disc and ISO checks read it) and the source's label. */
public class SourceInfo {
    public static final SourceInfo EMPTY = new SourceInfo(null, 0);

    public final String fileName;
    /** 1 for a file opened from a folder listing (MyVideoView), else 0. */
    public final int label;

    public SourceInfo(String fileName, int label) {
        this.fileName = fileName;
        this.label = label;
    }
}
