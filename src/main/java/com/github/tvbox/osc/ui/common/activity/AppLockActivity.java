/*
 * Shows a full-screen lock that holds the app until the user unlocks it. The window is marked
 * secure, Back only sends the task to the background, and the activity finishes itself once
 * biometric authentication succeeds. onCreate builds a black layout with a title, a prompt and a
 * focusable action label. It then either swaps in a PrivacyUnlockView or starts the biometric
 * prompt at once, and showUnlockPrompt writes its progress into the prompt label.
 */
package com.github.tvbox.osc.ui.common.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.base.ActionClickListener;
import androidx.base.BiometricHelper;
import androidx.base.ClickAction;
import androidx.base.PrivacyPreferences;
import androidx.base.ThemeUtils;

import com.boxplayer.R;
import com.github.tvbox.osc.ui.common.PrivacyUnlockView;

public class AppLockActivity extends AppCompatActivity {
    public TextView promptView;

    @Override
    public void onBackPressed() {
        // Moving the task to the background instead of finishing keeps the lock in place, so Back
        // can hide the app but never dismiss this screen.
        moveTaskToBack(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TV mode is held in landscape, turned by the sensor; elsewhere the system picks the
        // orientation.
        setRequestedOrientation(ThemeUtils.isTvMode(this)
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays while the
        // lock is up.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);
        TextView title = new TextView(this);
        title.setText(R.string.privacy_lock_title);
        title.setTextColor(Color.WHITE);
        title.setTextSize(30);
        root.addView(title);
        // Kept as a field so the biometric callback in showUnlockPrompt can change its text later.
        promptView = new TextView(this);
        promptView.setText(R.string.privacy_unlock_prompt);
        promptView.setTextColor(0xFFCCCCCC);
        promptView.setTextSize(18);
        promptView.setPadding(0, 24, 0, 24);
        root.addView(promptView);
        TextView action = new TextView(this);
        action.setText(R.string.privacy_unlock_action);
        action.setTextColor(Color.WHITE);
        action.setTextSize(20);
        action.setGravity(Gravity.CENTER);
        // Focusable so the label can be reached by D-pad navigation.
        action.setFocusable(true);
        action.setPadding(40, 20, 40, 20);
        action.setOnClickListener(new ActionClickListener(this, 3));
        root.addView(action);
        setContentView(root);
        // With the lock enabled and not in TV mode, the unlock view replaces the whole layout
        // built above. In every other case, including TV mode with the lock enabled, the biometric
        // prompt starts directly.
        if (PrivacyPreferences.isLockEnabled(this) && !ThemeUtils.isTvMode(this)) {
            PrivacyUnlockView unlockView = new PrivacyUnlockView(this, false,
                    new ClickAction(this, 11));
            setContentView(unlockView);
        } else {
            showUnlockPrompt();
        }
    }

    /**
     * Resets the text first, so a retry after a failure shows the normal prompt again instead of
     * the failure message.
     */
    public void showUnlockPrompt() {
        promptView.setText(R.string.privacy_unlock_prompt);
        BiometricHelper.authenticate(this, getString(R.string.privacy_lock_title), getString(R.string.privacy_unlock_prompt), new BiometricHelper.AuthCallback() {
            @Override
            public void onSucceeded() {
                // Finishing the lock activity reveals whatever lies beneath it in the task.
                finish();
            }

            @Override
            public void onFailed() {
                promptView.setText(R.string.privacy_unlock_failed);
            }
        });
    }
}
