package androidx.base;

/** An item of a cloud listing; the Cloud* type tokens read lists of it. */
public class CloudItem {
}
