/*
 * Builds a PIN or biometric unlock panel as a vertical LinearLayout, and rebuildLayout recreates
 * every child from scratch each time it runs. The title depends on setupMode and on whether
 * savedPin is set, while useBiometric chooses between a fingerprint icon and a row of dots above a
 * 3-by-4 keypad. Clicks go to PrivacyUnlockListener and KeyedClickListener instances, each built
 * with this view and an integer code, and the view's public fields such as pinInput and
 * useBiometric are open to them. updateDots relies on dotsView, which rebuildLayout creates only
 * in PIN mode. Detaching cancels any pending biometric prompt.
 */
package com.github.tvbox.osc.ui.common;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.base.BiometricHelper;
import androidx.base.KeyedClickListener;
import androidx.base.PrivacyUnlockListener;
import androidx.base.ThemeUtils;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.boxplayer.R;

public final class PrivacyUnlockView extends LinearLayout {

    public final Runnable onUnlock;
    public final boolean setupMode;
    public final FragmentActivity activity;

    public boolean useBiometric;
    public String savedPin;
    /**
     * Starts empty, so the first updateDots shows four hollow circles; only its length is read
     * here.
     */
    public String pinInput = "";
    public TextView dotsView;
    public TextView titleView;
    public BiometricPrompt biometricPrompt;
    public int detachCount;

    public PrivacyUnlockView(FragmentActivity activity, boolean setupMode, Runnable onUnlock) {
        super(activity);
        this.activity = activity;
        this.setupMode = setupMode;
        this.onUnlock = onUnlock;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        rebuildLayout();
    }

    /**
     * Clears all children first, so it can run again after useBiometric or savedPin changes
     * without duplicating views. titleView is replaced on every call, but dotsView is reassigned
     * only in PIN mode.
     */
    public final void rebuildLayout() {
        removeAllViews();
        // In setup mode the setup prompt shows until savedPin is non-null, and then the confirm
        // prompt shows. Outside setup mode the enter prompt is always used.
        int titleRes = setupMode
                ? (savedPin == null ? R.string.privacy_pin_setup : R.string.privacy_pin_confirm)
                : R.string.privacy_pin_enter;
        titleView = createTextView(titleRes, 20);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (useBiometric) {
            ImageView iv = new ImageView(activity);
            iv.setImageResource(R.drawable.fingerprint_dialog_fp_icon);
            iv.setColorFilter(ThemeUtils.getAccentColor(activity));
            iv.setContentDescription(activity.getString(R.string.privacy_biometric_tap));
            iv.setOnClickListener(new PrivacyUnlockListener(this, 0));
            LayoutParams lp = new LayoutParams(dpToPx(100), dpToPx(100));
            lp.setMargins(0, dpToPx(32), 0, dpToPx(16));
            addView(iv, lp);
            addView(createTextView(R.string.privacy_biometric_tap, 14));
        } else {
            // The empty-pin string is only a placeholder, because updateDots replaces the text
            // straight away with the circle row.
            dotsView = createTextView(R.string.privacy_pin_empty, 26);
            updateDots();
            addView(dotsView, new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(56)));

            int screenW = activity.getResources().getDisplayMetrics().widthPixels;
            // A quarter of the screen width left after 96dp of side space, clamped to 44–72dp. At
            // density 2 and 1080px wide: (1080 − 192) / 4 = 222px, min(144, max(88, 222)) = 144px,
            // which is 72dp.
            int cellW = Math.min(dpToPx(72), Math.max(dpToPx(44), (screenW - dpToPx(96)) / 4));

            // Keypad: 1-9, then an empty cell, 0 and delete in the last row
            for (int row = 0; row < 4; row++) {
                LinearLayout rowLayout = new LinearLayout(activity);
                rowLayout.setGravity(Gravity.CENTER);
                for (int col = 0; col < 3; col++) {
                    // cell counts 1 to 12 row by row: 10 is a blank spacer, 11 is labelled 0 and
                    // 12 is backspace.
                    final int cell = row * 3 + col + 1;
                    final View keyView;
                    if (cell == 12) {
                        ImageView backspace = new ImageView(activity);
                        keyView = backspace;
                        backspace.setImageResource(R.drawable.icon_delete);
                        backspace.setColorFilter(ThemeUtils.getTextColor(activity));
                        backspace.setPadding(dpToPx(18), dpToPx(18), dpToPx(18), dpToPx(18));
                        backspace.setContentDescription(activity.getString(R.string.delete));
                        backspace.setOnClickListener(new PrivacyUnlockListener(this, 1));
                    } else if (cell == 10) {
                        // A bare spacer with no listener and no background, which keeps 0 centred
                        // under 8.
                        keyView = new View(activity);
                    } else {
                        String digit = cell == 11 ? "0" : String.valueOf(cell);
                        TextView key = new TextView(activity);
                        keyView = key;
                        key.setText(digit);
                        key.setTextSize(26);
                        key.setGravity(Gravity.CENTER);
                        key.setTextColor(ThemeUtils.getTextColor(activity));
                        key.setOnClickListener(new KeyedClickListener(this, digit, 2));
                    }
                    GradientDrawable bg = new GradientDrawable();
                    bg.setColor(ThemeUtils.getSurfaceColor(activity));
                    // A 100dp radius is more than half of any cell, which is at most 72dp, so each
                    // key draws as a circle.
                    bg.setCornerRadius(dpToPx(100));
                    // The drawable is built for every cell but set only on real keys, so the
                    // spacer stays invisible.
                    if (cell != 10) {
                        keyView.setBackground(bg);
                    }
                    LayoutParams lp = new LayoutParams(cellW, cellW);
                    lp.setMargins(dpToPx(10), dpToPx(6), dpToPx(10), dpToPx(6));
                    rowLayout.addView(keyView, lp);
                }
                addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        // The switch link appears only when unlocking, not in setup, and only if biometrics are
        // available. Its label names the mode the user would switch to.
        if (!setupMode && BiometricHelper.isAvailable(activity)) {
            TextView switchBtn = createTextView(useBiometric ? R.string.privacy_switch_pin : R.string.privacy_switch_biometric, 15);
            switchBtn.setTextColor(ThemeUtils.getAccentColor(activity));
            switchBtn.setPadding(dpToPx(8), dpToPx(20), dpToPx(8), dpToPx(12));
            switchBtn.setOnClickListener(new PrivacyUnlockListener(this, 2));
            addView(switchBtn, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Draws four slots, filled for each entered character. With pinInput "12" it gives two filled
     * and then two hollow circles, each followed by two spaces, and any length above four still
     * shows four filled.
     */
    public final void updateDots() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(i < pinInput.length() ? "●  " : "○  ");
        }
        dotsView.setText(sb.toString());
        dotsView.setTextColor(ThemeUtils.getAccentColor(activity));
    }

    @Override
    public final void onDetachedFromWindow() {
        detachCount++;
        // Cancels a running prompt so authentication does not go on after the view leaves the
        // window. The reference is cleared either way.
        if (biometricPrompt != null) {
            biometricPrompt.cancelAuthentication();
        }
        biometricPrompt = null;
        super.onDetachedFromWindow();
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel: 44dp at density 1.5 gives 66px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final TextView createTextView(int textRes, int sizeSp) {
        TextView tv = new TextView(activity);
        tv.setText(textRes);
        tv.setTextSize(sizeSp);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(ThemeUtils.getTextColor(activity));
        return tv;
    }
}
