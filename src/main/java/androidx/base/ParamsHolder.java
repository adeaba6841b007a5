package androidx.base;

import java.util.Map;

/** Reads the app's own playback flags out of request headers. */
public final class ParamsHolder {
    /** The TVBox-Live-Stream flag (any case), or null when the headers do not set it. */
    public static Boolean find(Map<String, String> headers) {
        if (headers != null) for (Map.Entry<String, String> header : headers.entrySet()) {
            if ("TVBox-Live-Stream".equalsIgnoreCase(header.getKey())) {
                return "true".equalsIgnoreCase(header.getValue()) || "1".equals(header.getValue());
            }
        }
        return null;
    }
}
