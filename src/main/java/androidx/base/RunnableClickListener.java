package androidx.base;

import android.view.View;

/**
 * Click listener that runs an action; 15 is an icon button's, 16 a menu option's.
 */
public final class RunnableClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public RunnableClickListener(Runnable action, int kind) {
        this.owner = action;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 15:
            case 16:
                ((Runnable) owner).run();
                break;
        }
    }
}
