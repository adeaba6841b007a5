package androidx.base;

import android.view.View;

/**
 * A view task posted to run once the view is laid out; kind 5 gives it the focus.
 */
public final class ViewLayoutTask implements Runnable {
    public final Object owner;
    public final int kind;

    public ViewLayoutTask(View view, int kind) {
        this.owner = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5:
                ((View) this.owner).requestFocus();
                break;
            default:
                break;
        }
    }
}
