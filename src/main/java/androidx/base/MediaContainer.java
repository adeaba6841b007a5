package androidx.base;

/**
 * One row of media_container: a folder, library or site section of a source that is scanned.
 */
public class MediaContainer {
    public long id;
    public long sourceId;
    public long parentId;
    public long tvboxSiteId;
    public String remoteId;
    public String pathOrKey;
    public String driveId;
    public String type;
    public String title;
    public String imageUrl;
    public boolean scanEnabled;
    public String syncStrategy;
    public int itemCount;
    public long lastSyncedAt;
    public long createdAt;
    public long updatedAt;
}
