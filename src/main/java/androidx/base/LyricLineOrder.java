package androidx.base;

import java.util.Comparator;

/**
 * Orders lyric lines by time, lines of equal time by their place in the file.
 */
public final class LyricLineOrder implements Comparator<LrcFormat.Line> {
    @Override
    public int compare(LrcFormat.Line x, LrcFormat.Line y) {
        return x.time != y.time ? Long.compare(x.time, y.time) : Integer.compare(x.index, y.index);
    }
}
