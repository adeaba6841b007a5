/*
 * Clears a view's press tracking when it leaves the window: the pending reset action is removed,
 * the shared counter and flag are zeroed, and the pressed state is dropped.
 */
package com.github.tvbox.osc.ui.common.activity;

import android.view.View;

public final class PressResetAttachListener implements View.OnAttachStateChangeListener {
    public final Runnable resetAction;
    /**
     * One-element arrays let this listener and its creator share the counter and flag.
     */
    public final int[] pressCount;
    public final boolean[] pressed;

    public PressResetAttachListener(Runnable resetAction, int[] pressCount, boolean[] pressed) {
        this.resetAction = resetAction;
        this.pressCount = pressCount;
        this.pressed = pressed;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        v.removeCallbacks(resetAction);
        pressCount[0] = 0;
        pressed[0] = false;
        v.setPressed(false);
    }
}
