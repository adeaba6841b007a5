/*
 * Holds a source's tracks in three lists by class, in the order added. Duplicates are kept, and
 * TrackSelection scans these lists for the selected entry.
 */
package androidx.base;

import java.util.ArrayList;
import java.util.List;

/** A source's tracks by class. */
public class TrackGroups {
    public final List<TrackItem> audio = new ArrayList<>();
    public final List<TrackItem> video = new ArrayList<>();
    public final List<TrackItem> subtitle = new ArrayList<>();

    public void addAudio(TrackItem track) { audio.add(track); }
    public void addVideo(TrackItem track) { video.add(track); }
    public void addSubtitle(TrackItem track) { subtitle.add(track); }
}
