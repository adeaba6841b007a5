package androidx.base;

/** The danmaku view's calls back to the video it follows. */
public interface DanmakuCallbacks {
    interface Callback {
        void prepared();
        void updateTimer(PositionReporter reporter);
        void danmakuShown();
        void drawingFinished();
    }
}
