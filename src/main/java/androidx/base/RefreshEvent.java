package androidx.base;

/** Posted on the event bus when stored lists change; type 1: the saved media or the watch history. */
public class RefreshEvent {
    public final int type;

    public RefreshEvent(int type) {
        this.type = type;
    }
}
