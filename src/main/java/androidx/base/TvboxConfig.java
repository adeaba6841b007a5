package androidx.base;

/**
 * One row of tvbox_config: the config a source loaded, keyed by that source.
 */
public class TvboxConfig {
    public long sourceId;
    public String configUrl;
    public String configCacheKey;
    public String configVersion;
    public String globalSpiderUrl;
    public String globalSpiderChecksum;
    public boolean jarCacheEnabled;
    public String wallpaperUrl;
    public String danmakuConfig;
    public String vipFlagsJson;
    public String rawConfigJson;
    public long loadedAt;
    public long updatedAt;
}
