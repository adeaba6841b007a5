package androidx.base;

/**
 * One row of tvbox_play_route: one play route (flag and its items) of an entry.
 */
public class AuthRecord {
    public long id;
    public long sourceEntryId;
    public int routeIndex;
    public String flag;
    public String server;
    public String rawItems;
    public int sortOrder;
    public boolean enabled;
    public long updatedAt;
}
