package androidx.base;

/**
 * One row of the source table: a place media comes from (a config, a local folder, a server).
 */
public class Source {
    public long id;
    public String sourceType;
    public String provider;
    public String name;
    public String endpoint;
    public int displayOrder;
    public boolean enabled;
    public String status;
    public String settingsJson;
    public long lastSyncAt;
    public long createdAt;
    public long updatedAt;
}
