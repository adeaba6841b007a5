package androidx.base;

/** A player whose subtitles can be turned off. */
public interface SubtitleControllable {
    void disableSubtitles();
}
