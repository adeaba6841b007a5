package com.github.tvbox.osc.ui.common.activity;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.base.ThemeUtils;

import com.boxplayer.R;
import com.github.tvbox.osc.base.BaseActivity;

/**
 * The launcher: the home screen, from which every other screen opens.
 */
public class HomeActivity extends BaseActivity {
    public LinearLayout entryList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void init() {
        findViewById(R.id.homeRoot).setBackgroundColor(ThemeUtils.backgroundColor(this));
        ((TextView) findViewById(R.id.homeTitle)).setTextColor(ThemeUtils.getTextColor(this));
        entryList = findViewById(R.id.homeEntries);
        addEntry(R.string.settings_title, SettingActivity.class);
    }

    /** One row of the home menu that opens the given screen. */
    public TextView addEntry(int labelRes, Class<?> screen) {
        TextView entry = new TextView(this);
        entry.setText(labelRes);
        entry.setTextSize(18);
        entry.setTextColor(ThemeUtils.getTextColor(this));
        entry.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(14 * getResources().getDisplayMetrics().density);
        entry.setPadding(padding, padding, padding, padding);
        entry.setFocusable(true);
        entry.setClickable(true);
        entry.setOnClickListener(v -> jumpActivity(screen));
        entryList.addView(entry);
        return entry;
    }
}
