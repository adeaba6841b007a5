package androidx.base;

import com.github.tvbox.osc.ui.common.activity.AppLockActivity;

/**
 * A deferred action run for its owner; kind picks the action.
 */
public final class ClickAction implements Runnable {
    public final Object owner;
    public final int kind;

    public ClickAction(AppLockActivity owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 11:
                // The PIN was right: closing the lock reveals the screen beneath it.
                ((AppLockActivity) owner).finish();
                break;
        }
    }
}
