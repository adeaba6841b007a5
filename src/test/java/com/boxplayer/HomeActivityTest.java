package com.boxplayer;

import android.app.Activity;
import android.widget.TextView;

import androidx.base.PrivacyPreferences;

import com.github.tvbox.osc.ui.common.activity.AppLockActivity;
import com.github.tvbox.osc.ui.common.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void launcherFromManifestOpensHome() throws Exception {
        Activity activity = Robolectric.buildActivity(HomeActivity.class, AppLauncher.launcherIntent()).setup().get();
        assertTrue(activity instanceof HomeActivity);
        assertEquals("BoxPlayer", ((TextView) activity.findViewById(R.id.homeTitle)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lockComesUpFirstWhenEnabled() throws Exception {
        PrivacyPreferences.savePin(RuntimeEnvironment.getApplication(), "1234");
        Activity activity = Robolectric.buildActivity(HomeActivity.class, AppLauncher.launcherIntent()).setup().get();
        assertEquals(AppLockActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
