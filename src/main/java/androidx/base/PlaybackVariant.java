package androidx.base;

/**
 * One row of playback_variant: one playable version of an entry (quality, codecs, where to read it).
 */
public class PlaybackVariant {
    public long id;
    public long sourceEntryId;
    public long canonicalContentId;
    public String variantType;
    public String label;
    public String quality;
    public String resolution;
    public String hdrType;
    public String videoCodec;
    public String audioCodec;
    public String audioChannels;
    public long fileSize;
    public long durationMs;
    public String locatorJson;
    public String requestProfileJson;
    public boolean defaultForEntry;
    public long lastVerifiedAt;
    public long createdAt;
    public long updatedAt;
}
