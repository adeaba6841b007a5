/*
 * Robolectric tests of the settings screen. Its fields show values stored through Hawk, and a
 * quick run of zero key presses reveals a debug panel whose switch changes how the player opens a
 * plain file. On TV layouts the screen scrolls and colours correctly. Leaving the screen after a
 * change restarts HomeActivity: fresh when the API URL changed, and from its cache when only
 * home_rec did, with new script hosts whose old threads end. Visualizer choices made here are read
 * back through PlaybackParticleView.
 */
package com.boxplayer;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.base.ScriptHost;
import androidx.base.ThemeUtils;

import com.github.tvbox.osc.player.FsMediaPlayer;
import com.github.tvbox.osc.player.MyVideoView;
import com.github.tvbox.osc.ui.common.activity.HomeActivity;
import com.github.tvbox.osc.ui.common.activity.SettingActivity;
import com.github.tvbox.osc.ui.common.widget.PlaybackParticleView;
import com.github.tvbox.osc.ui.common.widget.VisualizerSettings;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Before
    public void forgetOtherTestsScreens() {
        // The stack is static and outlives each test's activities, so screens opened by an earlier
        // test are dropped before this one starts.
        ThemeUtils.activityStack.clear();
    }

    @Test
    public void showsStoredSettingsAndFourQuickZerosShowDebug() {
        Hawk.put("api_url", "file:///sdcard/TVBox/vod.json");
        Hawk.put("home_rec", 2);
        Hawk.put("live_api_url", "file:///sdcard/TVBox/live.txt");
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("file:///sdcard/TVBox/vod.json", text(settings, R.id.etApiUrl));
        assertEquals("2", text(settings, R.id.etHomeRec));
        assertEquals("file:///sdcard/TVBox/live.txt", text(settings, R.id.etLiveApiUrl));

        View debug = settings.findViewById(R.id.llDebug);
        // Four presses 250 ms apart are too slow to count as the gesture, so the panel stays
        // hidden.
        for (int i = 0; i < 4; i++) {
            pressZero(settings);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertEquals(View.GONE, debug.getVisibility());
        // The same four presses 150 ms apart are quick enough and show the panel.
        for (int i = 0; i < 4; i++) {
            pressZero(settings);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        }
        assertEquals(View.VISIBLE, debug.getVisibility());
        // Its switch is what the player reads: a plain file then opens as a disc image.
        AppLauncher.tapped(new AppLauncher().find(debug, settings.getString(R.string.settings_force_iso)), false).performClick();
        MyVideoView player = new MyVideoView(settings);
        player.setPlayerFactory(FsMediaPlayer::new);
        player.setUrl("/sdcard/Movies/clip.mp4", null);
        player.start();
        assertEquals("bluray:///sdcard/Movies/clip.mp4", ((FsMediaPlayer) player.getMediaPlayer()).mMediaPlayer.dataSource);
        // The presses went to the screen, not into a field.
        assertEquals("file:///sdcard/TVBox/vod.json", Hawk.get("api_url"));
    }

    @Test
    @Config(qualifiers = "w960dp-h240dp-land-television")
    public void onTvTheSidebarBringsTheChosenSectionIntoView() {
        // visible() attaches the window, so views get real positions and the scroll can be
        // measured.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        View live = settings.findViewById(R.id.etLiveApiUrl);
        AppLauncher.tapped(new AppLauncher().find(settings.getWindow().getDecorView(), settings.getString(R.string.settings_live_api_url)), false).performClick();
        // The field's grandparent is the container that scrolls; picking the sidebar entry scrolls
        // it until its scrollY equals the field's top, bringing the field to the top edge.
        assertEquals(live.getTop(), ((View) live.getParent().getParent()).getScrollY());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void onTvAChoiceListsRowsTakeTheDarkDialogsTextColour() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        // Clicking the row opens the style choice dialog; idling lets it show and lay out its rows
        // before they are inspected.
        new AppLauncher().find(settings.getWindow().getDecorView(), "可视化样式：粒子").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckedTextView row = (CheckedTextView) list.getChildAt(i);
            // Both the row text and the check mark tint must match the theme's text colour, so the
            // rows stay readable on the dark dialog.
            assertEquals(ThemeUtils.getTextColor(settings), row.getCurrentTextColor());
            assertEquals(ThemeUtils.getTextColor(settings), row.getCheckMarkTintList().getDefaultColor());
        }
    }

    @Test
    public void changedApiUrlRestartsHome() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        ((TextView) settings.findViewById(R.id.etApiUrl)).setText("file:///sdcard/TVBox/other.json");
        // Pressing back with a new API URL finishes both settings and the running home, then
        // starts HomeActivity again without useCache, so it loads anew.
        settings.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(settings.isFinishing());
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra("useCache"));
    }

    @Test
    public void homeRecChangeAloneReopensHomeFromCache() throws Exception {
        // Writes a two-site config and loads it in a running home, so a script host for key b
        // exists before the setting changes.
        HomeConfigTest.configFile(HomeConfigTest.TWO_SITES);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = HomeConfigTest.loaded(controller.get());
        ScriptHost first = home.scriptHosts.get("b");
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        ((TextView) settings.findViewById(R.id.etHomeRec)).setText("0");
        settings.onBackPressed();
        // The field's text 0 is stored as an int; because home_rec alone changed, the home is kept
        // and only reopened with useCache set to true.
        assertEquals(0, (int) Hawk.get("home_rec"));
        assertFalse(home.isFinishing());
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("useCache", false));
        // The home is single-task: the running one takes the intent and shows the stored config again, with
        // new script hosts; the old host's thread ends, and so does the new one's when the home goes.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, home.getPackageManager().getActivityInfo(started.getComponent(), 0).launchMode);
        controller.newIntent(started);
        HomeConfigTest.loaded(home);
        assertEquals("豆瓣;本地影视;", HomeConfigTest.listed(home));
        ScriptHost second = home.scriptHosts.get("b");
        assertNotSame(first, second);
        assertTrue(first.scriptThread.awaitTermination(1, TimeUnit.SECONDS));
        controller.pause().stop().destroy();
        assertTrue(second.scriptThread.awaitTermination(1, TimeUnit.SECONDS));
    }

    @Test
    public void visualizerChoicesShowTheStoredOneAndAreWhatTheMusicSurfaceDraws() {
        // HIGH is stored beforehand so the quality row opens reading 高, the label the third choose
        // looks for.
        Hawk.put("music_particle_quality", "HIGH");
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        // Index 1 of the first two lists picks the turntable style and the silver Hi-Fi theme, and
        // index 2 of the third picks low quality, as the asserts below check.
        choose(settings, "可视化样式：粒子", 1);
        choose(settings, "唱片机主题：机械唱机", 1);
        choose(settings, "粒子画质：高", 2);
        // The theme row's label is rewritten to show the new choice.
        assertNotNull(new AppLauncher().find(settings.getWindow().getDecorView(), "唱片机主题：银色 Hi-Fi"));
        // A new PlaybackParticleView loads the settings as stored, showing the choices reached
        // what the drawing reads.
        VisualizerSettings.VisualizerConfig drawn = new PlaybackParticleView(settings).loadVisualSettings();
        assertEquals(VisualizerSettings.VisualizerStyle.TURNTABLE, drawn.mode);
        assertEquals(VisualizerSettings.TurntableTheme.SILVER_HIFI, drawn.turntableType);
        assertEquals(VisualizerSettings.ParticleQuality.LOW, drawn.quality);
    }

    /** Clicks the row reading text and picks choice index in the list it opens. */
    static void choose(SettingActivity settings, String text, int index) {
        new AppLauncher().find(settings.getWindow().getDecorView(), text).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
    }

    /**
     * Reads the shown text of the view with this id, which must be a TextView.
     */
    static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void pressZero(SettingActivity activity) {
        // Down then up makes one full key press, sent to the activity as a whole rather than to a
        // focused field.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
    }
}
