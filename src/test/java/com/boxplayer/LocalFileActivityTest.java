package com.boxplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.ui.common.activity.LocalFileActivity;
import com.github.tvbox.osc.ui.common.activity.SettingActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalFileActivityTest {
    final File tvbox = new File(Environment.getExternalStorageDirectory(), "TVBox");

    void makeFiles() throws Exception {
        assertTrue(new File(tvbox, "docs").mkdirs());
        assertTrue(new File(tvbox, "Apps").mkdirs());
        assertTrue(new File(tvbox, "B.txt").createNewFile());
        assertTrue(new File(tvbox, "a.json").createNewFile());
        assertTrue(new File(tvbox, "Apps/inner.json").createNewFile());
    }

    @Test
    public void listsSortedOpensFoldersAndPicksAFileForSettings() throws Exception {
        makeFiles();
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.btnLiveApiLocal).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertTrue(pick.getBooleanExtra("live", false));
        LocalFileActivity local = Robolectric.buildActivity(LocalFileActivity.class, pick).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.local_select_live_config),
                ((TextView) local.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(Arrays.asList("..", "Apps/", "docs/", "a.json", "B.txt"), rows(local));

        click(local, "Apps/");
        assertEquals(Arrays.asList("..", "inner.json"), rows(local));
        click(local, "..");
        click(local, "a.json");
        assertTrue(local.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(local).getResultCode());
        Intent result = shadowOf(local).getResultIntent();
        assertEquals(Uri.fromFile(new File(tvbox, "a.json")), result.getData());

        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("file://" + new File(tvbox, "a.json").getAbsolutePath(), Hawk.get("live_api_url"));
    }

    @Test
    public void missingFolderShowsToastAndKeepsListing() throws Exception {
        makeFiles();
        LocalFileActivity local = Robolectric.setupActivity(LocalFileActivity.class);
        click(local, "Apps/");
        String path = ((TextView) local.findViewById(R.id.tvPath)).getText().toString();
        // Both the open folder and the one above it go away, so Back has nowhere to climb to.
        assertTrue(tvbox.renameTo(new File(tvbox.getParentFile(), "moved")));
        local.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.local_directory_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(path, ((TextView) local.findViewById(R.id.tvPath)).getText().toString());
        assertEquals(Arrays.asList("..", "inner.json"), rows(local));
    }

    static List<String> rows(LocalFileActivity local) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = local.recyclerView;
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    static void click(LocalFileActivity local, String row) {
        RecyclerView list = local.recyclerView;
        list.getChildAt(rows(local).indexOf(row)).performClick();
    }
}
