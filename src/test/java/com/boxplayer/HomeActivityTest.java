package com.boxplayer;

import android.app.Activity;
import android.widget.TextView;

import com.github.tvbox.osc.ui.common.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void launcherFromManifestOpensHome() throws Exception {
        Activity activity = Robolectric.buildActivity(HomeActivity.class, AppLauncher.launcherIntent()).setup().get();
        assertTrue(activity instanceof HomeActivity);
        assertEquals("BoxPlayer", ((TextView) activity.findViewById(R.id.homeTitle)).getText().toString());
    }
}
