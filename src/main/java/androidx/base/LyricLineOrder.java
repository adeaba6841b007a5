package androidx.base;

import java.util.Comparator;

/**
 * Orders lyric lines by time, lines of equal time by their place in the file.
 */
public final class LyricLineOrder implements Comparator<LrcFormat.a> {
    @Override
    public int compare(LrcFormat.a x, LrcFormat.a y) {
        return x.a != y.a ? Long.compare(x.a, y.a) : Integer.compare(x.c, y.c);
    }
}
