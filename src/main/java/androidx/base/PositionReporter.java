package androidx.base;

/** Receives the playback position (ms) a danmaku view follows. */
public interface PositionReporter {
    void report(long positionMs);
}
