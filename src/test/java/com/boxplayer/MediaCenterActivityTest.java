package com.boxplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.base.AppRuntime;
import androidx.base.PlaybackController;
import androidx.base.PrivacyPreferences;
import androidx.base.ThemeUtils;

import com.debugly.fsplayer.player.FSPlayer;
import com.github.tvbox.osc.media.download.DownloadManagerHelper;
import com.github.tvbox.osc.media.download.DownloadStore;
import com.github.tvbox.osc.player.FsMediaPlayer;
import com.github.tvbox.osc.player.service.PlaybackForegroundService;
import com.github.tvbox.osc.ui.common.MusicMiniBar;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;
import com.github.tvbox.osc.ui.common.activity.MediaCenterActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import fi.iki.elonen.NanoHTTPD;
import mediaserver.MediaServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaCenterActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    final AppLauncher screen = new AppLauncher();
    MediaServer server;
    final HashMap<String, ServiceController<? extends Service>> services = new HashMap<>();

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    MediaCenterActivity open() {
        return Robolectric.buildActivity(MediaCenterActivity.class).setup().get();
    }

    /** Picks the folder through the system picker, as the user would, and lets its rows be written. */
    static void pick(MediaCenterActivity activity, File dir) throws InterruptedException {
        click(activity, "添加文件夹");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(LocalDocumentsProvider.pick(dir)));
        until(() -> !activity.syncInProgress);
    }

    /** Clicks, then lets a folder sync the click started write its rows (off the main thread) and show them. */
    static void click(MediaCenterActivity activity, String text) throws InterruptedException {
        new AppLauncher().find(activity.getWindow().getDecorView(), text).performClick();
        until(() -> !activity.syncInProgress);
    }

    static List<String> rows(MediaCenterActivity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.localList.getChildCount(); i++) {
            rows.add(((TextView) activity.localList.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    static long count(String sql, Object... args) {
        try (Cursor cursor = AppRuntime.current().database().query(sql, args)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 20000 && !done.getAsBoolean(); i++) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertTrue(done.getAsBoolean());
    }

    File movies() throws IOException {
        File dir = folder.newFolder("Movies");
        new File(dir, "a.mp4").createNewFile();
        new File(dir, "b.mkv").createNewFile();
        new File(dir, "Season 1").mkdir();
        new File(dir, "Season 1/e01.mp4").createNewFile();
        return dir;
    }

    @Test
    public void pickedFolderListsStoresAndBrowses() throws Exception {
        MediaCenterActivity activity = open();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap thumbnail = activity.tracker.bitmapCache.get(0);
        pick(activity, movies());
        // The open folder's own row first, then its sub-folders and files, all from the stored rows.
        assertEquals(List.of("Movies", "Season 1", "a.mp4", "b.mkv"), rows(activity));
        long sourceId = activity.sourceId;
        assertEquals(1, count("SELECT COUNT(*) FROM source WHERE sourceType = 'local' AND name = 'Movies'"));
        assertEquals(3, count("SELECT COUNT(*) FROM source_entry WHERE sourceId = ?", sourceId));
        assertEquals(1, count("SELECT COUNT(*) FROM media_container WHERE sourceId = ?", sourceId));
        assertEquals(1, count("SELECT COUNT(*) FROM sync_job WHERE sourceId = ? AND progressTotal = 3", sourceId));
        // The current page's thumbnail was drawn again for the listed folder.
        assertNotNull(activity.tracker.bitmapCache.get(0));
        assertNotSame(thumbnail, activity.tracker.bitmapCache.get(0));

        click(activity, "a.mp4");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirectPlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url").startsWith("content://" + LocalDocumentsProvider.AUTHORITY + "/tree/"));
        assertTrue(play.getStringExtra("url").endsWith("%2FMovies%2Fa.mp4"));
        assertEquals("a.mp4", play.getStringExtra("title"));
        // It plays as video, and as a library entry it can be favourited in the player.
        assertFalse(play.getBooleanExtra("audioMode", true));
        assertEquals(count("SELECT id FROM source_entry WHERE title = 'a.mp4'"), play.getLongExtra("favoriteId", 0));

        click(activity, "Season 1");
        assertEquals(List.of("Season 1", "e01.mp4"), rows(activity));
        // The open folder's row leads back up, and so does Back.
        click(activity, "Season 1");
        assertEquals(List.of("Movies", "Season 1", "a.mp4", "b.mkv"), rows(activity));
        activity.onBackPressed();
        assertEquals(List.of("Movies"), rows(activity));

        // Opening it again syncs again: a file gone from the folder loses its row.
        new File(folder.getRoot(), "Movies/b.mkv").delete();
        new AppLauncher().find(activity.localList, "Movies").performClick();
        // The rows are being written off the main thread.
        assertTrue(activity.syncInProgress);
        until(() -> !activity.syncInProgress);
        assertEquals(List.of("Movies", "Season 1", "a.mp4"), rows(activity));
        assertEquals(3, count("SELECT COUNT(*) FROM source_entry WHERE sourceId = ?", sourceId));
        // Each folder keeps its one sync job, brought up to date.
        assertEquals(2, count("SELECT COUNT(*) FROM sync_job WHERE sourceId = ?", sourceId));
        assertEquals(1, count("SELECT COUNT(*) FROM sync_job WHERE sourceId = ? AND progressTotal = 2", sourceId));
        assertEquals(1, count("SELECT COUNT(*) FROM source WHERE sourceType = 'local'"));
    }

    @Test
    public void selectionModeTapsCheckAndUncheck() throws Exception {
        MediaCenterActivity activity = open();
        pick(activity, movies());
        click(activity, "选择");
        click(activity, "a.mp4");
        click(activity, "b.mkv");
        click(activity, "a.mp4");
        assertEquals(1, activity.checkedIds.size());
        String b = activity.checkedIds.iterator().next();
        assertTrue(b.endsWith("%2Fb.mkv"));
        TextView row = (TextView) activity.localList.getChildAt(3);
        assertNotNull(row.getCompoundDrawablesRelative()[0]);
        assertNull(((TextView) activity.localList.getChildAt(2)).getCompoundDrawablesRelative()[0]);
        // Taps in selection mode open nothing; Back leaves the mode and forgets the checks.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        assertFalse(activity.selectionMode);
        assertTrue(activity.checkedIds.isEmpty());
        assertEquals(4, rows(activity).size());
    }

    @Test
    public void folderMenuAsksBeforeRemoving() throws Exception {
        MediaCenterActivity activity = open();
        pick(activity, movies());
        long sourceId = activity.sourceId;
        click(activity, "Season 1");
        activity.onBackPressed();
        // A sub-folder goes with its files' rows and its sync job, and its parent's sync leaves it out.
        new AppLauncher().find(activity.localList, "Season 1").performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Movies", "a.mp4", "b.mkv"), rows(activity));
        assertEquals(2, count("SELECT COUNT(*) FROM source_entry WHERE sourceId = ?", sourceId));
        assertEquals(1, count("SELECT COUNT(*) FROM sync_job WHERE sourceId = ?", sourceId));
        activity.onBackPressed();
        click(activity, "Movies");
        assertEquals(List.of("Movies", "a.mp4", "b.mkv"), rows(activity));
        activity.onBackPressed();
        new AppLauncher().find(activity.localList, "Movies").performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("从应用中移除“Movies”？文件夹中的文件不会被删除。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Movies"), rows(activity));

        new AppLauncher().find(activity.localList, "Movies").performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("尚未添加本地文件夹"), rows(activity));
        for (String table : new String[]{"source", "source_entry", "media_container", "sync_job"}) {
            assertEquals(table, 0, count("SELECT COUNT(*) FROM " + table));
        }
        assertTrue(new File(folder.getRoot(), "Movies/a.mp4").exists());
        assertTrue(sourceId > 0);
    }

    /** The stand-in server, counting the status polls it answers. */
    AtomicInteger startServer() throws IOException {
        AtomicInteger polls = new AtomicInteger();
        server = new MediaServer(0, "alice", folder.getRoot()) {
            @Override
            public synchronized Response serve(IHTTPSession session) {
                if (session.getUri().equals("/QuickConnect/Connect")) polls.incrementAndGet();
                return super.serve(session);
            }
        };
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        Hawk.put(MediaCenterActivity.SERVER_URL, "http://127.0.0.1:" + server.getListeningPort());
        return polls;
    }

    @Test
    public void quickConnectPollsUntilApprovedThenSignsIn() throws Exception {
        AtomicInteger polls = startServer();
        String address = Hawk.get(MediaCenterActivity.SERVER_URL);
        Hawk.delete(MediaCenterActivity.SERVER_URL);
        MediaCenterActivity activity = open();
        click(activity, "2 / 3");
        // The address dialog confirms only once an address is typed, and keeps it.
        click(activity, "快速连接");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(address);
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(address, Hawk.get(MediaCenterActivity.SERVER_URL));
        TextView status = activity.serverItem.statusView;
        until(() -> status.getText().toString().startsWith("快速连接代码"));
        String code = status.getText().toString().replaceAll("\\D", "");
        until(() -> polls.get() >= 3);
        assertTrue(status.getText().toString().startsWith("快速连接代码"));

        approve(code);
        until(() -> status.getText().toString().equals("已登录：alice"));
        assertEquals(1, count("SELECT COUNT(*) FROM source WHERE sourceType = 'media_server' AND status = 'signed_in'"
                + " AND settingsJson LIKE '%accessToken%'"));
        // The poll stops once signed in.
        int done = polls.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(50);
        assertEquals(done, polls.get());
    }

    /** Approves a quick-connect code on the server, as a user signed in there does. */
    void approve(String code) throws IOException {
        HttpURLConnection approve = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getListeningPort()
                + "/QuickConnect/Authorize?Code=" + code).openConnection();
        approve.setRequestMethod("POST");
        assertEquals(200, approve.getResponseCode());
    }

    /** Runs the download worker as the system would (each start reaches it) until the task has the status. */
    void download(long id, int status) throws Exception {
        for (int i = 0; i < 500 && DownloadStore.findById(RuntimeEnvironment.getApplication(), id).status != status; i++) {
            Intent start;
            while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) AppLauncher.startService(services, start);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(status, DownloadStore.findById(RuntimeEnvironment.getApplication(), id).status);
    }

    @Test
    public void signedInServerListsPlaysAndDownloadsItsFiles() throws Exception {
        byte[] clip = Files.readAllBytes(Paths.get("src/test/media/clip.mp4"));
        Files.write(folder.newFile("clip.mp4").toPath(), clip);
        Files.write(folder.newFile("song.mp3").toPath(), new byte[]{1, 2, 3});
        startServer();
        MediaCenterActivity activity = open();
        click(activity, "2 / 3");
        click(activity, "快速连接");
        click(activity, "确定");
        until(() -> activity.serverItem.statusView.getText().toString().startsWith("快速连接代码"));
        approve(activity.serverItem.statusView.getText().toString().replaceAll("\\D", ""));
        until(() -> activity.serverList.getChildCount() == 2);
        assertNotNull(new AppLauncher().search(activity.serverList, "song.mp3"));

        // A tap plays it: the player reads the file from the server through StreamReaderDataSource.
        click(activity, "clip.mp4");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertFalse(play.getBooleanExtra("audioMode", true));
        DirectPlayActivity player = Robolectric.buildActivity(DirectPlayActivity.class, play).setup().get();
        FSPlayer fsPlayer = ((FsMediaPlayer) player.videoView.getMediaPlayer()).mMediaPlayer;
        until(() -> fsPlayer.prepared);
        assertEquals(3000, fsPlayer.getDuration());
        click(activity, "song.mp3");
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("audioMode", false));

        // A long press downloads it through the stored source, to the served bytes.
        new AppLauncher().find(activity.serverList, "clip.mp4").performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManagerHelper.DownloadInfo task = DownloadStore.load(RuntimeEnvironment.getApplication()).get(0);
        download(task.id, DownloadManager.STATUS_SUCCESSFUL);
        assertArrayEquals(clip, Files.readAllBytes(new File(Uri.parse(task.localUri).getPath()).toPath()));

        // A token the server no longer knows: the listing, the player and a download fail visibly.
        server.tokens.clear();
        MediaCenterActivity reopened = open();
        until(() -> reopened.serverItem.statusView.getText().toString().equals("读取服务器文件失败：HTTP 401"));
        DirectPlayActivity refused = Robolectric.buildActivity(DirectPlayActivity.class, play).setup().get();
        until(() -> refused.timeView.getText().toString().equals("播放失败"));
        new AppLauncher().find(activity.serverList, "song.mp3").performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        long song = DownloadStore.load(RuntimeEnvironment.getApplication()).get(1).id;
        download(song, DownloadManager.STATUS_FAILED);
        assertEquals(401, DownloadStore.findById(RuntimeEnvironment.getApplication(), song).reason);
    }

    @Test
    public void quickConnectToAnAddressWithoutSchemeFails() throws Exception {
        startServer();
        Hawk.put(MediaCenterActivity.SERVER_URL, "127.0.0.1:" + server.getListeningPort());
        MediaCenterActivity activity = open();
        click(activity, "2 / 3");
        click(activity, "快速连接");
        click(activity, "确定");
        until(() -> activity.serverItem.statusView.getText().toString().equals("快速连接失败"));
    }

    @Test
    public void quickConnectFailsAfterThePollLimit() throws Exception {
        AtomicInteger polls = startServer();
        MediaCenterActivity activity = open();
        click(activity, "2 / 3");
        click(activity, "快速连接");
        click(activity, "确定");
        until(() -> activity.serverItem.statusView.getText().toString().equals("快速连接失败"));
        assertEquals(200, polls.get());
        assertEquals(0, count("SELECT COUNT(*) FROM source"));
    }

    @Test
    public void privacySectionSetsPinTwiceAndResetsAfterConfirming() throws Exception {
        MediaCenterActivity activity = open();
        click(activity, "3 / 3");
        click(activity, "设置 PIN");
        assertNotNull(activity.activeOverlay);
        // The keypad's digits, not the thumbnails' page numbers.
        for (String digit : "56781111".split("")) new AppLauncher().find(activity.activeOverlay, digit).performClick();
        // Two different entries store nothing; the setup starts over.
        assertNull(PrivacyPreferences.getPin(activity));
        for (String digit : "56785678".split("")) new AppLauncher().find(activity.activeOverlay, digit).performClick();
        assertEquals("5678", PrivacyPreferences.getPin(activity));
        assertNull(activity.activeOverlay);
        assertNotNull(new AppLauncher().search(activity.privacyPage, "应用锁已开启"));

        click(activity, "重置 PIN");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("将清除 PIN 并关闭应用锁。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("5678", PrivacyPreferences.getPin(activity));
        click(activity, "重置 PIN");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PrivacyPreferences.getPin(activity));
        assertNotNull(new AppLauncher().search(activity.privacyPage, "未设置 PIN"));
        assertNull(new AppLauncher().search(activity.privacyPage, "重置 PIN"));
    }

    @Test
    public void pagesSwitchFromThumbnailsAndChoiceList() throws Exception {
        MediaCenterActivity activity = open();
        shadowOf(Looper.getMainLooper()).idle();
        // Each page got a thumbnail drawn from its view.
        for (int page = 0; page < 3; page++) assertNotNull(activity.tracker.bitmapCache.get(page));
        click(activity, "3 / 3");
        assertEquals(2, activity.currentPage);
        assertEquals(View.VISIBLE, activity.tracker.pages.get(2).getVisibility());
        assertEquals(View.GONE, activity.tracker.pages.get(0).getVisibility());

        click(activity, "页面");
        ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        View privacy = list.getAdapter().getView(2, null, list);
        assertNotNull(new AppLauncher().search(privacy, "未设置 PIN"));
        // Dark text on a phone's light dialog.
        assertEquals(ThemeUtils.getTextColor(activity), ((TextView) new AppLauncher().search(privacy, "隐私")).getCurrentTextColor());
        assertEquals(View.VISIBLE, ((ViewGroup) privacy).getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getVisibility());
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.currentPage);
    }

    @Test
    public void miniBarShowsWhatPlaysAndPausesSkipsAndStops() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectPlayActivity.class)
                .putExtra("url", SavedMediaScreensTest.copy(folder, "tone.mp3", "song.mp3")).putExtra("title", "晚风");
        DirectPlayActivity player = Robolectric.buildActivity(DirectPlayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PlaybackController playing = PlaybackController.INSTANCE;
        assertNotNull(playing);

        MediaCenterActivity activity = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ViewGroup main = (ViewGroup) activity.mainPanel;
        MusicMiniBar bar = (MusicMiniBar) main.getChildAt(main.getChildCount() - 1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("晚风", bar.titleView.getText().toString());

        new AppLauncher().find(bar, "暂停").performClick();
        assertFalse(player.videoView.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        new AppLauncher().find(bar, "播放").performClick();
        assertTrue(player.videoView.isPlaying());
        // A single item has no next one: it plays on.
        new AppLauncher().find(bar, "下一个").performClick();
        assertSame(playing, PlaybackController.INSTANCE);
        assertTrue(player.videoView.isPlaying());

        // Only the first page with nothing over it shows the bar.
        activity.showPage(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, bar.getVisibility());
        activity.showPage(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, bar.getVisibility());

        new AppLauncher().find(bar, "停止").performClick();
        assertNull(PlaybackController.INSTANCE);
        assertFalse(player.videoView.isPlaying());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(PlaybackForegroundService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, bar.getVisibility());
    }
}
