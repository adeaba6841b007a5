package androidx.base;

import android.view.View;

/**
 * Click listeners shared by views that need no owner.
 */
public final class ViewListeners {
    /** Brings the player of what plays now to the front. */
    public static final View.OnClickListener OPEN_NOW_PLAYING = view -> {
        PlaybackController controller = PlaybackController.INSTANCE;
        if (controller != null) view.getContext().startActivity(controller.createContentIntent());
    };

    /** Takes a click so it does not fall through to what lies beneath. */
    public static final View.OnClickListener NO_OP_CLICK = view -> {
    };
}
