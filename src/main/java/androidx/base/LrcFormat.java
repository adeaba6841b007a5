package androidx.base;

import java.util.regex.Pattern;

/**
 * LRC patterns and the parsed line type of the lyrics view.
 */
public final class LrcFormat {
    /** A time tag [m:ss], [m:ss.xx] or [m:ss:xx]: minutes, seconds, fraction. */
    public static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    /** A bare time tag in milliseconds: [12345]. */
    public static final Pattern MS_TAG = Pattern.compile("\\[(\\d+)\\]");
    /** The [offset:ms] line. */
    public static final Pattern OFFSET_LINE = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\s*\\]", Pattern.CASE_INSENSITIVE);
    /** A line that starts with a metadata tag such as [ti:...] or [ar:...]. */
    public static final Pattern METADATA_LINE = Pattern.compile("\\[[A-Za-z]+:[^\\]]*\\].*");
    /** Word timing tags <m:ss.xx> and any other bracketed tag left in the text. */
    public static final Pattern INLINE_TAGS = Pattern.compile("<\\d+:\\d+(?:[.:]\\d+)?>|\\[[^\\]]*\\]");

    public static long parseLong(String digits) {
        return Long.parseLong(digits);
    }

    /** One lyric line: time in ms (-1 untimed), text and its place in the file. */
    public static final class Line {
        public final long time;
        public final String text;
        public final int index;

        public Line(long time, String text, int index) {
            this.time = time;
            this.text = text;
            this.index = index;
        }

        /** Whether the line has a time. */
        public boolean hasTime() {
            return time >= 0;
        }
    }
}
