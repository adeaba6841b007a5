package androidx.base;

import java.util.List;

import xyz.doikki.videoplayer.player.AbstractPlayer;

/** The selected track of each class (-1 none), kept to select the same ones on another backend. */
public class TrackSelection {
    public final int audioTrack;
    public final int videoTrack;
    public final int subtitleTrack;
    /** Subtitles exist but none is on. */
    public final boolean subtitlesDisabled;

    public TrackSelection(TrackGroups groups) {
        audioTrack = selected(groups.audio);
        videoTrack = selected(groups.video);
        subtitleTrack = selected(groups.subtitle);
        subtitlesDisabled = !groups.subtitle.isEmpty() && subtitleTrack < 0;
    }

    private static int selected(List<TrackItem> tracks) {
        for (TrackItem track : tracks) if (track.selected) return track.index;
        return -1;
    }

    /** Null when the backend cannot list its tracks. */
    public static TrackGroups getTrackGroups(AbstractPlayer player) {
        return player instanceof ActivePlayer ? ((ActivePlayer) player).getTrackInfo() : null;
    }

    /** Selects index only if the current source has it and it is not already on. */
    public static void selectTrack(AbstractPlayer player, List<TrackItem> tracks, int index) {
        if (index < 0 || !(player instanceof ActivePlayer)) return;
        for (TrackItem track : tracks) {
            if (track.index == index) {
                if (!track.selected) ((ActivePlayer) player).setTrack(index);
                return;
            }
        }
    }
}
