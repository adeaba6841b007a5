/*
 * Turns a user's seek bar moves into a float within min to max, shows it on a label and passes it
 * to a callback, then runs onChanged.
 */
package com.github.tvbox.osc.ui.common.activity;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public final class LabeledSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final float min;
    public final float max;
    public final TextView label;
    public final String prefix;
    public final DirectPlayActivity.FloatCallback callback;
    public final Runnable onChanged;

    public LabeledSeekBarListener(float min, float max, TextView label, String prefix, DirectPlayActivity.FloatCallback callback, Runnable onChanged) {
        this.min = min;
        this.max = max;
        this.label = label;
        this.prefix = prefix;
        this.callback = callback;
        this.onChanged = onChanged;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code is skipped, so setting the bar from a stored value never fires
        // the callback.
        if (!fromUser) return;
        // Progress is read as a percent of the range: min 0.5, max 2, progress 50 gives 1.25.
        float value = min + (max - min) * progress / 100f;
        label.setText(prefix + " · " + String.format(Locale.getDefault(), "%.1f", value));
        callback.onValueChanged(value);
        // Runs after the callback, so it sees the new value.
        onChanged.run();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
