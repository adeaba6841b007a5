/*
 * Hosts a SettingsFragment and decides on back whether the home screen must be restarted. init
 * takes a snapshot of the saved api_url, home_rec and live_api_url values from Hawk, and
 * onBackPressed compares them with the values stored after editing. A changed api_url finishes the
 * existing HomeActivity and starts a new one, while a changed home_rec or live_api_url only jumps
 * to HomeActivity with useCache set. Quick presses of the 0 key reveal the debug section of the
 * fragment registered in debugTrigger.
 */
package com.github.tvbox.osc.ui.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import androidx.base.SettingsFragment;
import androidx.base.ThemeUtils;

import com.boxplayer.R;
import com.github.tvbox.osc.base.BaseActivity;
import com.orhanobut.hawk.Hawk;

public class SettingActivity extends BaseActivity {
    public String apiUrl;
    public int homeRecIndex;
    public String liveApiUrl;

    public final Handler handler = new Handler();

    /**
     * Runs 200 ms after the latest 0 press and empties the buffer, so presses spaced further apart
     * never add up.
     */
    public Runnable clearInputTask = new Runnable() {
        @Override
        public final void run() {
            inputBuffer = "";
        }
    };

    public String inputBuffer = "";

    /**
     * Static and read at key time, so while it is null the presses have no visible effect.
     */
    public static SettingsFragment.DebugTrigger debugTrigger;

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_0) {
                // Four quick presses of "0" reveal the debug settings
                handler.removeCallbacks(clearInputTask);
                inputBuffer += "0";
                // Removing and then reposting restarts the 200 ms window on each press. For
                // example, four presses 150 ms apart reach length 4, but a 250 ms gap empties the
                // buffer first.
                handler.postDelayed(clearInputTask, 200);
                if (inputBuffer.length() >= 4) {
                    SettingsFragment.DebugTrigger trigger = debugTrigger;
                    if (trigger != null) {
                        trigger.fragment.findView(R.id.llDebug).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public final void init() {
        apiUrl = Hawk.get("api_url", "");
        homeRecIndex = Hawk.get("home_rec", 1);
        liveApiUrl = Hawk.get("live_api_url", "");
        final View root = findViewById(R.id.legacySettingsRoot);
        if (ThemeUtils.isDark(this)) {
            root.setBackgroundColor(ThemeUtils.backgroundColor(this));
        } else {
            root.setBackgroundColor(ThemeUtils.backgroundColor(this));
        }
        // After recreation the fragment manager already holds the restored fragment, so a new one
        // is added only the first time.
        if (getSupportFragmentManager().findFragmentById(R.id.settingsContent) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.settingsContent, new SettingsFragment()).commit();
        }
    }

    @Override
    public final void onBackPressed() {
        if (apiUrl.equals(Hawk.get("api_url", ""))) {
            if (homeRecIndex != Hawk.get("home_rec", 1)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("useCache", true);
                jumpActivity(HomeActivity.class, bundle);
            } else if (!liveApiUrl.equals(Hawk.get("live_api_url", ""))) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("useCache", true);
                jumpActivity(HomeActivity.class, bundle);
            }
        } else {
            // Only the first HomeActivity found on the stack is finished, and finish is skipped if
            // it is already finishing.
            for (Activity activity : ThemeUtils.activityStack) {
                if (activity.getClass().equals(HomeActivity.class)) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                    break;
                }
            }
            // Starts a new HomeActivity and finishes this screen, returning early so
            // super.onBackPressed does not also run.
            jumpActivity(HomeActivity.class);
            finish();
            return;
        }
        super.onBackPressed();
    }
}
