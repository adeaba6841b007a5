/*
 * Each screen is kept in ThemeUtils.activityStack for its lifetime and builds its view in a fixed
 * order: the layout from getLayoutId, then init.
 */
package com.github.tvbox.osc.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.base.ThemeUtils;

/**
 * Base of the app's screens: a subclass names its layout and fills it in {@link #init()}.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    public abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed before setContentView and init, so the screen is already on the stack while init
        // runs.
        ThemeUtils.activityStack.push(this);
        setContentView(getLayoutId());
        init();
    }

    @Override
    protected void onDestroy() {
        // remove drops this instance wherever it sits in the stack, not only from the top.
        ThemeUtils.activityStack.remove(this);
        super.onDestroy();
    }

    public void jumpActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    public void jumpActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
