package androidx.base;

/**
 * One row of tvbox_parse_rule: a parser the config of a source names.
 */
public class ParseRule {
    public long id;
    public long sourceId;
    public String name;
    public String url;
    public int type;
    public String extJson;
    public boolean defaultRule;
    public boolean enabled;
    public int sortOrder;
    public long updatedAt;
}
