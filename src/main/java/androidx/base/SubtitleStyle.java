package androidx.base;

/** How subtitles look: size, margin in dp, delay, and the font, colour and background choices (0 default). */
public class SubtitleStyle {
    public float textSize = 24;
    public float bottomMargin;
    public long delayMs;
    public int fontType;
    public int textColor;
    public int backgroundStyle;
}
