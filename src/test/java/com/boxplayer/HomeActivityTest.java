/*
 * Robolectric tests start HomeActivity with AppLauncher.launcherIntent. On a phone, the bottom
 * bar's items open screens. On a TV configuration the bar is empty and the screens appear as rows
 * of entryList. A stored PIN makes the home start AppLockActivity first. Started activities are
 * read from the shadow's queue rather than run.
 */
package com.boxplayer;

import android.app.Activity;
import android.widget.TextView;

import androidx.base.PrivacyPreferences;

import com.github.tvbox.osc.ui.common.activity.AppLockActivity;
import com.github.tvbox.osc.ui.common.activity.HomeActivity;
import com.github.tvbox.osc.ui.common.activity.SettingActivity;
import com.github.tvbox.osc.ui.common.widget.MobileNavigationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        assertEquals("媒体播放器", ((TextView) activity.findViewById(R.id.homeTitle)).getText().toString());
        // Without a PIN, opening the home starts no other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // On a phone the screens open from the bottom bar's items.
        HomeActivity home = (HomeActivity) activity;
        assertTrue(home.navBar.getChildAt(0) instanceof MobileNavigationItem);
        home.navBar.getChildAt(0).performClick();
        // The first bar item starts the settings screen.
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "+television")
    public void onTvTheScreensAreRowsOfTheList() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppLauncher.launcherIntent()).setup().get();
        // On TV nothing is added to the bar.
        assertEquals(0, home.navBar.getChildCount());
        // The settings row is found by counting from the end of the list: with N children it is
        // child N - 7.
        TextView first = (TextView) home.entryList.getChildAt(home.entryList.getChildCount() - 7);
        assertEquals(home.getString(R.string.settings_title), first.getText().toString());
    }

    @Test
    public void lockComesUpFirstWhenEnabled() throws Exception {
        // The PIN is saved through PrivacyPreferences before the home is built.
        PrivacyPreferences.savePin(RuntimeEnvironment.getApplication(), "1234");
        Activity activity = Robolectric.buildActivity(HomeActivity.class, AppLauncher.launcherIntent()).setup().get();
        assertEquals(AppLockActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A home opened later in the same run, as a settings return opens one, asks for no PIN again.
        Activity again = Robolectric.buildActivity(HomeActivity.class, AppLauncher.launcherIntent()).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
