/*
 * Shows a row of four equal-width toggle buttons, where button i stands for optionKeys[i]. A click
 * passes that key to QueueSettings.toggleOption and then calls updateButtons. updateButtons reads
 * all four states again and rebuilds each icon, label, selected flag and background. The order of
 * buttons, optionKeys and the arrays in updateButtons must match.
 */
package com.github.tvbox.osc.ui.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.boxplayer.R;

/**
 * Row of toggle buttons for the queue options shuffle, repeat, auto-continue and crossfade.
 */
public final class MusicQueueButtons extends LinearLayout {

    public interface QueueSettings {
        boolean isAutoContinueEnabled();

        String getRepeatMode();

        boolean isCrossfadeEnabled();

        boolean isShuffleEnabled();

        void toggleOption(String key);
    }

    public final QueueSettings queueSettings;
    public final ImageView[] buttons = new ImageView[4];
    public final String[] optionKeys = {
            "shuffle",
            "repeat",
            "automaticContinuation",
            "crossfade"};

    public MusicQueueButtons(Context context, QueueSettings settings) {
        super(context);
        queueSettings = settings;
        setOrientation(HORIZONTAL);

        for (int i = 0; i < buttons.length; i++) {
            // The index is copied to a final local so the click lambda can capture it.
            final int index = i;
            ImageView button = new ImageView(context);
            buttons[i] = button;
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            button.setColorFilter(0xFFFFFFFF);
            button.setPadding(toPx(12), toPx(10), toPx(12), toPx(10));
            button.setFocusable(true);
            button.setClickable(true);
            button.setOnFocusChangeListener((view, focused) -> view.animate()
                    .scaleX(focused ? 1.08f : 1f).scaleY(focused ? 1.08f : 1f).setDuration(100).start());
            // All four are refreshed after a toggle, because a repeat change also swaps that
            // button's icon and label.
            button.setOnClickListener(v -> {
                settings.toggleOption(optionKeys[index]);
                updateButtons();
            });
            // A zero width with weight 1 gives the four buttons equal shares of the row.
            LayoutParams params = new LayoutParams(0, toPx(44), 1);
            params.setMargins(toPx(3), 0, toPx(3), 0);
            addView(button, params);
        }
        updateButtons();
    }

    public final int toPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final void updateButtons() {
        // Repeat counts as active only when the mode is "loop", which shows repeat-one. Any other
        // mode shows the repeat-all icon and label as inactive.
        boolean repeatOne = "loop".equals(queueSettings.getRepeatMode());
        int[] icons = {
                R.drawable.ic_material_shuffle,
                repeatOne ? R.drawable.ic_material_repeat_one : R.drawable.ic_material_repeat,
                R.drawable.ic_music_auto_continue,
                R.drawable.ic_music_crossfade};
        int[] labels = {
                R.string.music_queue_shuffle,
                repeatOne ? R.string.music_queue_repeat_one : R.string.music_queue_repeat_all,
                R.string.music_queue_auto_continue,
                R.string.music_queue_crossfade};
        boolean[] active = {queueSettings.isShuffleEnabled(), repeatOne,
                queueSettings.isAutoContinueEnabled(), queueSettings.isCrossfadeEnabled()};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setImageResource(icons[i]);
            buttons[i].setContentDescription(getContext().getString(labels[i]));
            buttons[i].setSelected(active[i]);
            // Each call builds a new background. The focus outline reflects focus at the moment of
            // this call, while the focus listener above only scales the button.
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(toPx(24));
            background.setColor(active[i] ? 0x66FFFFFF : 0x20FFFFFF);
            background.setStroke(toPx(2), buttons[i].hasFocus() ? 0xCCFFFFFF : 0x00000000);
            buttons[i].setBackground(background);
        }
    }
}
