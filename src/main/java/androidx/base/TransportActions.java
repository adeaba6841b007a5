package androidx.base;

/**
 * Transport buttons acting on whatever plays now; nothing happens when nothing plays.
 */
public final class TransportActions {
    public static final Runnable PLAY_PAUSE = () -> {
        PlaybackController controller = PlaybackController.INSTANCE;
        if (controller != null) controller.togglePlayback();
    };

    public static final Runnable NEXT = () -> {
        PlaybackController controller = PlaybackController.INSTANCE;
        if (controller != null) controller.skip(1);
    };
}
