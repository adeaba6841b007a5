/*
 * Slides the activity's left menu off to the left by animating its left margin over 200 ms, then
 * HideAnimatorListener makes it invisible.
 */
package com.github.tvbox.osc.ui.common.activity;

import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.base.LeftMarginProperty;

public final class HideLayoutRunnable implements Runnable {
    public final LivePlayActivity activity;

    public HideLayoutRunnable(LivePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only a visible menu is animated; a hidden one needs no slide.
        if (activity.leftMenuLayout.getVisibility() == View.VISIBLE) {
            // Example: a 300 px wide menu moves its left margin from 0 to -300, placing it just
            // past the left edge.
            final ObjectAnimator animator = ObjectAnimator.ofObject(
                    new LeftMarginProperty(activity.leftMenuLayout), "marginLeft",
                    new IntEvaluator(), 0, -activity.leftMenuLayout.getLayoutParams().width);
            animator.setDuration(200);
            animator.addListener(new HideAnimatorListener(this));
            animator.start();
        }
    }
}
