package com.debugly.fsplayer.player.misc;

import com.debugly.fsplayer.player.FSMeta;

/** Stand-in for FSPlayer's FSTrackInfo: one stream of the media meta with its track type. */
public class FSTrackInfo {
    private final FSMeta.FSStreamMeta streamMeta;
    private int trackType;

    public FSTrackInfo(FSMeta.FSStreamMeta streamMeta) {
        this.streamMeta = streamMeta;
    }

    public int getTrackType() { return trackType; }

    public void setTrackType(int trackType) { this.trackType = trackType; }

    /** "und" (undetermined) when the stream names no language, as ffmpeg does. */
    public String getLanguage() {
        return streamMeta.mLanguage == null || streamMeta.mLanguage.isEmpty() ? "und" : streamMeta.mLanguage;
    }

    public String getInfoInline() {
        return streamMeta.mType + ", " + streamMeta.mCodecName + ", " + getLanguage();
    }
}
