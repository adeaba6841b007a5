/*
 * Exercises the favourites and history screens against playback in the direct player. play opens a
 * copied test file, seeks, favourites it if asked and destroys the activity, which is how items
 * reach both lists. copy puts files from src/test/media into a temporary folder, and rows and row
 * idle the main looper before reading the list's child views. The tests check list order and text,
 * taps that reopen the player with url, title and audio mode, and long-press edit mode in which
 * taps delete. They also check that back leaves edit mode before finishing, and they cover
 * clearing, refreshing, and recreation dropping edit mode.
 */
package com.boxplayer;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.base.RefreshEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.github.tvbox.osc.ui.common.activity.CollectActivity;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;
import com.github.tvbox.osc.ui.common.activity.HistoryActivity;
import com.orhanobut.hawk.Hawk;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedMediaScreensTest {
    /**
     * Each test gets a fresh folder, so copied names such as news.mp4 do not clash between tests.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** Plays the url in the player up to the given position, favouriting it there if asked, and leaves. */
    static String play(String url, String title, long position, boolean favourite) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectPlayActivity.class)
                .putExtra("url", url).putExtra("title", title);
        ActivityController<DirectPlayActivity> player = Robolectric.buildActivity(DirectPlayActivity.class, intent).setup();
        // Main-looper work due within 600 ms runs before the seek.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        player.get().controls.seekTo(position);
        if (favourite) player.get().toggleFavorite();
        // Taking the player through pause, stop and destroy ends the session; the lists opened
        // afterwards show what that session stored.
        player.pause().stop().destroy();
        // Returns the url unchanged, so a test can copy and play a file in one expression.
        return url;
    }

    /** A copy of a file of src/test/media under the given name; its path. */
    public static String copy(TemporaryFolder folder, String media, String name) throws IOException {
        File file = new File(folder.getRoot(), name);
        // Files.copy without a replace option throws if the name already exists in the folder, so
        // each name is copied once per test.
        Files.copy(new File("src/test/media", media).toPath(), file.toPath());
        return file.getPath();
    }

    static List<String> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        // Only attached child views are read, so the result reflects the rows laid out, and each
        // row must be a TextView.
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i)).getText().toString());
        return texts;
    }

    static View row(RecyclerView list, int index) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(index);
    }

    @Test
    public void favouritesListPlayedFavouritesEditDeleteClearRefreshAndOpen() throws Exception {
        String news = play(copy(folder, "clip.mp4", "news.mp4"), "晚间新闻", 0, true);
        String film = play(copy(folder, "clip.mp4", "film.mp4"), "纪录片", 0, true);
        play(copy(folder, "clip.mp4", "other.mp4"), "未收藏", 0, false);
        ActivityController<CollectActivity> screen = Robolectric.buildActivity(CollectActivity.class).setup();
        CollectActivity collect = screen.get();
        RecyclerView list = collect.savedMediaList;
        // The newest favourite comes first, so film, favourited after news, is row 0, and the
        // unfavourited play is absent. Each row is the title, a newline, then the url.
        assertEquals(Arrays.asList("纪录片\n" + film, "晚间新闻\n" + news), rows(list));

        // Outside edit mode a tap plays the item.
        row(list, 1).performClick();
        Intent opened = shadowOf(collect).getNextStartedActivity();
        assertEquals(DirectPlayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(news, opened.getStringExtra("url"));
        assertEquals("晚间新闻", opened.getStringExtra("title"));
        // A video is reopened with audioMode false; the mp3 test below checks the opposite.
        assertFalse(opened.getBooleanExtra("audioMode", true));

        // A long press turns on edit mode, shown by the delete tip, and a tap in that mode deletes
        // the row instead of playing it.
        row(list, 0).performLongClick();
        assertEquals(View.VISIBLE, collect.deleteTip.getVisibility());
        row(list, 0).performClick();
        assertEquals(Arrays.asList("晚间新闻\n" + news), rows(list));

        // The first back only leaves edit mode; the screen finishes only on the later back.
        collect.onBackPressed();
        assertFalse(collect.isFinishing());
        assertEquals(View.GONE, collect.deleteTip.getVisibility());

        // A change made elsewhere shows once its refresh event arrives.
        Hawk.put("saved_media", "[{\"url\":\"/sdcard/live.mp4\",\"title\":\"直播\"}]");
        EventBus.getDefault().post(new RefreshEvent(1));
        assertEquals(Arrays.asList("直播\n/sdcard/live.mp4"), rows(list));

        // Clearing empties the list, and with edit mode already off, back then finishes the
        // screen.
        collect.clearButton.performClick();
        assertEquals(0, rows(list).size());
        collect.onBackPressed();
        assertTrue(collect.isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void favouritedSongReopensInTheMusicPlayer() throws Exception {
        play(copy(folder, "tone.mp3", "song.mp3"), "晴天", 0, true);
        CollectActivity collect = Robolectric.setupActivity(CollectActivity.class);
        row(collect.savedMediaList, 0).performClick();
        Intent opened = shadowOf(collect).getNextStartedActivity();
        // An mp3 favourite reopens with audioMode true, and a player built from that same intent
        // still has its surface.
        assertTrue(opened.getBooleanExtra("audioMode", false));
        assertNotNull(Robolectric.buildActivity(DirectPlayActivity.class, opened).setup().get().surface);
    }

    @Test
    public void playerFavouriteTogglesOffAgain() throws Exception {
        String url = copy(folder, "tone.mp3", "song.mp3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectPlayActivity.class).putExtra("url", url);
        DirectPlayActivity player = Robolectric.buildActivity(DirectPlayActivity.class, intent).setup().get();
        // Toggling twice checks that favouriting is a switch and not an add-only action.
        player.toggleFavorite();
        assertTrue(player.isFavorite());
        player.toggleFavorite();
        assertFalse(player.isFavorite());
    }

    @Test
    public void historyListsPlayedWithPositionEditDeleteClearRefreshAndOpen() throws Exception {
        String news = play(copy(folder, "clip.mp4", "news.mp4"), "晚间新闻", 1000, false);
        String film = play(copy(folder, "clip.mp4", "film.mp4"), "纪录片", 2000, false);
        ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryActivity history = screen.get();
        RecyclerView list = history.recyclerView;
        // History rows show the title and the stored position as minutes and seconds, so 2000 ms
        // reads 0:02; film, played later, comes first.
        assertEquals(Arrays.asList("纪录片\n上次看到 0:02", "晚间新闻\n上次看到 0:01"), rows(list));

        row(list, 1).performClick();
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(DirectPlayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(news, opened.getStringExtra("url"));
        assertEquals("晚间新闻", opened.getStringExtra("title"));

        row(list, 0).performLongClick();
        assertEquals(View.VISIBLE, history.tipView.getVisibility());
        // In edit mode, tapping row 1 removes news while film stays.
        row(list, 1).performClick();
        assertEquals(Arrays.asList("纪录片\n上次看到 0:02"), rows(list));
        history.onBackPressed();
        assertFalse(history.isFinishing());
        assertEquals(View.GONE, history.tipView.getVisibility());

        // Playing while the screen is open posts a refresh: the item comes first with its new position.
        play(news, "晚间新闻", 0, false);
        assertEquals(Arrays.asList("晚间新闻\n上次看到 0:00", "纪录片\n上次看到 0:02"), rows(list));

        history.clearButton.performClick();
        assertEquals(0, rows(list).size());
        screen.pause().stop().destroy();
    }

    @Test
    public void screenRecreatedInEditModeTapsOpenAndBackCloses() throws Exception {
        String news = play(copy(folder, "clip.mp4", "news.mp4"), "晚间新闻", 0, false);
        ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class).setup();
        row(screen.get().recyclerView, 0).performLongClick();
        // recreate rebuilds the activity without its edit mode, so the tip is hidden, a tap opens
        // the item instead of deleting it, and back finishes the screen.
        HistoryActivity history = screen.recreate().get();

        assertEquals(View.GONE, history.tipView.getVisibility());
        row(history.recyclerView, 0).performClick();
        assertEquals(1, rows(history.recyclerView).size());
        assertEquals(news, shadowOf(history).getNextStartedActivity().getStringExtra("url"));
        history.onBackPressed();
        assertTrue(history.isFinishing());
        screen.pause().stop().destroy();
    }
}
