/*
 * Adapts a Runnable to a TextWatcher by running it after every text change; the other two
 * callbacks do nothing, so the action always sees the finished text.
 */
package com.github.tvbox.osc.ui.common.activity;

import android.text.Editable;
import android.text.TextWatcher;

public final class RunnableTextWatcher implements TextWatcher {
        public final Runnable action;

        public RunnableTextWatcher(Runnable action) {
            this.action = action;
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            action.run();
        }
    }
