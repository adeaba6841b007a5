package com.github.tvbox.osc.ui.common.activity;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.base.TextThemeHelpers;

public final class TextSaveWatcher implements TextWatcher {
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Passes the full text to TextThemeHelpers.setEditedText after every edit. A null Editable is passed as an empty
        // string.
        TextThemeHelpers.setEditedText(s == null ? "" : s.toString());
    }
}
