/*
 * Mutable data holder for one site that a source's config names. It holds its api, capability
 * flags, player settings, sort order and last sync outcome. Fields are public and unchecked.
 */
package androidx.base;

/**
 * One row of tvbox_site: a site the config of a source names.
 */
public class TvboxSite {
    public long id;
    public long sourceId;
    public String siteKey;
    public String name;
    public String api;
    public int siteType;
    public boolean searchable;
    public boolean quickSearch;
    public boolean filterable;
    public String playerUrl;
    public String ext;
    public String spiderJarUrl;
    public String categoriesJson;
    public int playerType;
    public int timeoutSeconds;
    public String clickSelector;
    public String style;
    public boolean enabled;
    public int sortOrder;
    public long lastSyncAt;
    public String lastError;
    public long updatedAt;
}
