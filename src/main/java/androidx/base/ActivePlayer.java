package androidx.base;

import android.graphics.Bitmap;

/** What the app's player backend offers beyond the base player: tracks, subtitles, decoders and snapshot. */
public interface ActivePlayer {
    void applySubtitleAppearance(SubtitleStyle style);
    void disableSubtitles();
    String getAudioDecoder();
    String getVideoDecoder();
    TrackGroups getTrackInfo();
    void restoreTrackChoices(String sourceKey, boolean supportsSubtitle);
    void setTrack(int trackIndex);
    void setTrack(int trackIndex, String sourceKey);
    void setVideoScale(int scaleIndex);
    int getPlaybackAudioSessionId();
    int getSessionGeneration();
    Bitmap getSnapshot();
}
