package androidx.base;

import java.util.Locale;

/** Normalises keys so one source stored under different spellings is found again. */
public final class CodecUtil {
    public static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }
}
