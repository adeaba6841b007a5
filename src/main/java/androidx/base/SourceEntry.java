/*
 * Mutable data holder for one listed entry of a source: ids tying it to its source, container,
 * parent and canonical content, remote ids, descriptive and file metadata, and sync timestamps.
 * Fields are public and unchecked.
 */
package androidx.base;

/**
 * One row of source_entry: a file, folder or title a source lists.
 */
public class SourceEntry {
    public long id;
    public long sourceId;
    public long containerId;
    /**
     * A primitive long, so an entry with no parent set reads as 0, never null.
     */
    public long parentEntryId;
    public long canonicalContentId;
    public String remoteId;
    public String remoteParentId;
    public String entryType;
    public String title;
    public String originalTitle;
    public String sortTitle;
    public int year;
    public int seasonNumber;
    public int episodeNumber;
    public long runtimeMs;
    public String fileExtension;
    public long fileSize;
    public long modifiedAt;
    public String posterUrl;
    public String backdropUrl;
    public String metadataJson;
    public String fingerprint;
    public String availability;
    public String matchStatus;
    public long lastSeenAt;
    public long createdAt;
    public long updatedAt;
}
