package androidx.base;

/** A player whose subtitles can be turned off. */
public interface SubtitleSwitchable {
    void disableSubtitles();
}
