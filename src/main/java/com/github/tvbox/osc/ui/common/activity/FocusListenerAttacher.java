/*
 * Ties a global focus listener to a view's window attachment: it is added to the view's
 * ViewTreeObserver on attach and removed on detach, so it only hears focus changes while the view
 * is on screen.
 */
package com.github.tvbox.osc.ui.common.activity;

import android.view.View;
import android.view.ViewTreeObserver;

public final class FocusListenerAttacher implements View.OnAttachStateChangeListener {
        public final ViewTreeObserver.OnGlobalFocusChangeListener listener;

        public FocusListenerAttacher(ViewTreeObserver.OnGlobalFocusChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onViewAttachedToWindow(View view) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalFocusChangeListener(listener);
        }

        @Override
        public final void onViewDetachedFromWindow(View view) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            // A dead observer throws on further calls, so removal is skipped once it is no longer
            // alive.
            if (observer.isAlive()) {
                observer.removeOnGlobalFocusChangeListener(listener);
            }
        }
    }
