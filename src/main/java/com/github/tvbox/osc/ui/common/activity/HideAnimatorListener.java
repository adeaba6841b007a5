/*
 * Finishes the left-menu slide started by HideLayoutRunnable by making leftMenuLayout INVISIBLE
 * once the animation ends.
 */
package com.github.tvbox.osc.ui.common.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class HideAnimatorListener extends AnimatorListenerAdapter {
    public final HideLayoutRunnable owner;

    public HideAnimatorListener(HideLayoutRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.activity.leftMenuLayout.setVisibility(View.INVISIBLE);
    }
}
