package androidx.base;

import java.util.Comparator;

/**
 * Orders lyric lines by time, lines of equal time by their place in the file.
 */
public final class q01 implements Comparator<r01.a> {
    @Override
    public int compare(r01.a x, r01.a y) {
        return x.a != y.a ? Long.compare(x.a, y.a) : Integer.compare(x.c, y.c);
    }
}
