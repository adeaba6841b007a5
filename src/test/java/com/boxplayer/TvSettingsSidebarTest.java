/*
 * Builds a three-item TvSettingsSidebar in a bare activity on a television configuration. It
 * checks that clicking an item or moving focus onto it reports the item's key through the callback
 * and marks only that item. It also checks that D-pad right passes control to the pane by setting
 * paneActive.
 */
package com.boxplayer;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.github.tvbox.osc.ui.common.TvSettingsSidebar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+television")
public class TvSettingsSidebarTest {

    @Test
    public void chosenItemIsReportedAndAloneMarked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> chosen = new ArrayList<>();
        // The callback is the list's add method, so each reported key is appended in order.
        TvSettingsSidebar sidebar = new TvSettingsSidebar(activity, chosen::add);
        sidebar.addItem("general", R.drawable.ic_material_back, "通用");
        sidebar.addItem("player", R.drawable.ic_player_play_solid, "播放");
        sidebar.addItem("about", R.drawable.ic_detail_action_check, "关于");
        activity.setContentView(sidebar);
        // Runs what was queued on the main thread after setContentView before any item is touched.
        ShadowLooper.idleMainLooper();

        // A click (OK on the remote) chooses the item.
        sidebar.itemViews.get("player").performClick();
        assertEquals(List.of("player"), chosen);
        assertMarked(sidebar, "player");

        // Moving focus onto another item chooses it instead.
        sidebar.itemViews.get("about").requestFocus();
        assertEquals(List.of("player", "about"), chosen);
        assertMarked(sidebar, "about");

        // D-pad right hands over to the pane.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(sidebar.paneActive);
    }

    /**
     * For every item, the tagged chevron is visible only on key and invisible on the rest, and
     * only key is selected; the item name labels any failing assert.
     */
    private static void assertMarked(TvSettingsSidebar sidebar, String key) {
        for (String item : sidebar.itemViews.keySet()) {
            View view = sidebar.itemViews.get(item);
            boolean marked = item.equals(key);
            assertEquals(item, marked ? View.VISIBLE : View.INVISIBLE,
                    view.findViewWithTag("tv-settings-sidebar-chevron").getVisibility());
            assertEquals(item, marked, view.isSelected());
        }
    }
}
