/*
 * Enables the given TextView at full opacity only while the watched text contains a non-whitespace
 * character, and otherwise disables it and draws it at half opacity.
 */
package com.github.tvbox.osc.ui.common.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class ButtonEnableWatcher implements TextWatcher {
    public final TextView textView;

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimming first means input of only spaces, such as "   ", counts as empty and disables
        // the view.
        boolean isEnabled = s.toString().trim().length() > 0;
        textView.setEnabled(isEnabled);
        textView.setAlpha(isEnabled ? 1f : 0.5f);
    }

    public ButtonEnableWatcher(TextView textView) {
        this.textView = textView;
    }
}
