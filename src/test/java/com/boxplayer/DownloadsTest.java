/*
 * Robolectric tests cover the download list screen, the media download service's pause and ranged
 * resume, and the app-update completion receiver. They run against a local HttpServer that serves
 * two random-byte bodies. Tests enqueue work through DownloadManagerHelper or UpdateUtils. Then
 * waitFor hands every service start intent to the MediaDownloadService controller and idles the
 * main looper, because Robolectric only records service starts. Each request's Range, If-Range and
 * X-Token headers are logged in requests, so a test can check exactly what the worker sent. A
 * fresh server on an OS-chosen port is started before each test and stopped after it, and url()
 * reads that port back.
 */
package com.boxplayer;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.base.ThemeUtils;
import androidx.base.UpdateUtils;

import com.github.tvbox.osc.media.download.DownloadManagerHelper;
import com.github.tvbox.osc.media.download.DownloadStore;
import com.github.tvbox.osc.media.download.MediaDownloadService;
import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;
import com.github.tvbox.osc.ui.common.activity.DownloadManagerActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fixed seeds make both bodies the same on every run; at 300000 bytes the clip is large enough
     * that its slow second half leaves time to pause mid-transfer.
     */
    final byte[] clip = bytes(300000, 1);
    final byte[] song = bytes(120000, 2);
    /**
     * Synchronized because handler threads from the cached pool append while the test thread reads
     * the list.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    HttpServer server;
    /**
     * Created but not started; each start command is delivered later by waitFor.
     */
    ServiceController<MediaDownloadService> service;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the OS pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // A cached pool lets a slow clip response run without blocking other requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        service = Robolectric.buildService(MediaDownloadService.class).create();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Serves clip.mp4 (the second half slowly, unless asked for a range) and song.mp3. */
    void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Absent headers show as the word null, so a first plain request carrying a token logs as
        // "null null t1".
        requests.add(range + " " + exchange.getRequestHeaders().getFirst("If-Range") + " " + exchange.getRequestHeaders().getFirst("X-Token"));
        byte[] body = path.equals("/clip.mp4") ? clip : path.equals("/song.mp3") ? song : null;
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        // The start offset comes from stripping every non-digit, so the open-ended form
        // "bytes=150000-" gives 150000.
        int start = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        exchange.getResponseHeaders().add("ETag", "\"v1\"");
        // A ranged request gets 206 and only the remaining bytes; the ETag "v1" is the validator
        // the resumed request must echo back as If-Range.
        exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - start);
        // Only a full, unranged clip request streams slowly, so a resumed request finishes at
        // once.
        boolean slow = range == null && path.equals("/clip.mp4");
        try (OutputStream out = exchange.getResponseBody()) {
            // The slow path writes 5000-byte chunks and sleeps 100 ms after each chunk from offset
            // 150000 on: 30 chunks, about 3 seconds. Any other request sends the body in one
            // write.
            for (int at = start, step = slow ? 5000 : body.length; at < body.length; at += step) {
                out.write(body, at, Math.min(step, body.length - at));
                out.flush();
                if (slow && at >= body.length / 2) Thread.sleep(100);
            }
        } catch (Exception closedByPause) {
            // The paused worker has hung up.
        }
    }

    @Test
    public void listShowsFinishedDownloadsThatOpenAndDelete() throws Exception {
        long video = DownloadManagerHelper.enqueueHttp(app, url("/clip.mp4"), null, "clip.mp4", "test");
        long audio = DownloadManagerHelper.enqueueHttp(app, url("/song.mp3"), null, "song.mp3", "test");
        DownloadManagerActivity activity = Robolectric.setupActivity(DownloadManagerActivity.class);
        // Both rows must show the finished state, clip before song, before the files are compared
        // byte for byte with the served bodies.
        waitFor(() -> texts(activity.taskList).toString().matches(".*clip.mp4, 已完成.*song.mp3, 已完成.*"));
        assertArrayEquals(clip, Files.readAllBytes(file(video)));
        assertArrayEquals(song, Files.readAllBytes(file(audio)));
        assertEquals(R.drawable.ic_cloud_video, icon(activity, 0));
        assertEquals(R.drawable.ic_mobile_player_queue_music, icon(activity, 1));

        // A long press on the song row opens the options dialog. The open option's text colour
        // must equal ThemeUtils' contrast colour for its capsule's fill colour.
        holder(activity, 1).itemView.performLongClick();
        // On a light phone too the options are white on a dark capsule.
        TextView open = (TextView) views(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream().filter(view -> view instanceof TextView && "打开".contentEquals(((TextView) view).getText())).findFirst().get();
        assertEquals(open.getCurrentTextColor(), ThemeUtils.getContrastColor(((GradientDrawable) open.getBackground().getCurrent()).getColor().getDefaultColor()));
        menu("打开");
        // Opening an mp3 starts DirectPlayActivity with the local file URI and audioMode set.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirectPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Uri.fromFile(file(audio).toFile()).toString(), play.getStringExtra("url"));
        assertTrue(play.getBooleanExtra("audioMode", false));

        // Each delete uses position 0, because the previous deletion moves the remaining task to
        // the top. The loop waits until the file is gone and the task has left the list, then
        // expects no stored record.
        for (long id : new long[] {video, audio}) {
            File done = file(id).toFile();
            holder(activity, 0).itemView.performLongClick();
            menu("删除");
            waitFor(() -> !done.exists() && activity.tasks.stream().noneMatch(task -> task.id == id));
            assertNull(DownloadStore.findById(app, id));
        }
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertTrue(texts(activity.emptyView).contains("无下载任务"));
    }

    @Test
    public void pausedDownloadResumesWithRangeAndFailuresShowTheirReason() throws Exception {
        // The X-Token header is passed at enqueue time, and the expected log requires it on the
        // first request and on the resumed one.
        long id = DownloadManagerHelper.enqueueHttp(app, url("/clip.mp4"), Collections.singletonMap("X-Token", "t1"), "clip.mp4", "test");
        // Pausing once bytes have arrived lands inside the slow half. A currentTaskId of 0 shows
        // that the worker has stopped before the stored count is read.
        waitFor(() -> DownloadStore.findById(app, id).downloaded > 0);
        DownloadStore.pause(app, id);
        waitFor(() -> MediaDownloadService.instance.currentTaskId == 0);
        // This count is the offset the resumed request must ask for, for example "bytes=150000-".
        long stopped = DownloadStore.findById(app, id).downloaded;
        assertEquals(DownloadManager.STATUS_PAUSED, DownloadStore.findById(app, id).status);
        DownloadManagerHelper.retry(app, id);
        waitFor(() -> DownloadStore.findById(app, id).status == DownloadManager.STATUS_SUCCESSFUL);
        // Exactly two requests are expected: a plain one, then a range from the stored offset with
        // If-Range "v1" and the same token. The whole file matching the clip shows that the two
        // parts were joined correctly.
        assertEquals(Arrays.asList("null null t1", "bytes=" + stopped + "- \"v1\" t1"), requests);
        assertArrayEquals(clip, Files.readAllBytes(file(id)));

        // An untitled task is stored, shown and sorted by its address among older system tasks.
        DownloadManagerHelper.enqueueHttp(app, url("/missing.mp4"), null, null, "test");
        // A task queued straight in the system DownloadManager is added to the "ids" set in the
        // "media-downloads" preferences, so the screen lists it next to its own tasks.
        long legacy = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse(url("/old.mp4"))).setTitle("old.mp4").setDestinationInExternalFilesDir(app, null, "old.mp4"));
        app.getSharedPreferences("media-downloads", 0).edit().putStringSet("ids", Collections.singleton(Long.toString(legacy))).commit();
        DownloadManagerActivity activity = Robolectric.setupActivity(DownloadManagerActivity.class);
        // The failed row shows zero bytes, an unknown size and the HTTP status 404.
        waitFor(() -> texts(activity.taskList).toString().contains("失败，请从来源重新下载 · 0 B / 未知大小 · 错误 404"));
        List<String> titles = new ArrayList<>();
        for (DownloadManagerHelper.DownloadInfo task : activity.tasks) titles.add(task.title);
        // The model keeps the untitled task's title as null, while its row shows the URL as the
        // title and at the start of the content description.
        assertEquals(Arrays.asList("clip.mp4", null, "old.mp4"), titles);
        assertEquals(url("/missing.mp4"), holder(activity, 1).titleView.getText().toString());
        assertTrue(holder(activity, 1).itemView.getContentDescription().toString().startsWith(url("/missing.mp4") + "，"));
    }

    @Test
    public void updateReceiverNotifiesAFinishedUpdateAndInstallCleansUp() throws Exception {
        // The permission is granted so the receiver can post its notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        long id = UpdateUtils.enqueueUpdate(app, url("/app.apk"), "2.0");
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the download is still running, a completion broadcast posts nothing. A success
        // broadcast for another id (id + 1) posts nothing either. Only a success broadcast for the
        // update's own id posts notification 183.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
        complete(id);
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(id + 1);
        assertEquals(0, shadowOf(notifications).size());
        complete(id);
        Notification posted = shadowOf(notifications).getNotification(183);
        assertEquals(app.getString(R.string.app_update_download_complete), posted.extras.getString(Notification.EXTRA_TITLE));

        // The expected APK name is built from version "2.0". After the package-replaced broadcast,
        // that file is deleted, the notification is cancelled and the stored download_id reads as
        // absent (-1).
        File apk = new File(UpdateUtils.getUpdateDirectory(app), "boxplayer-update-2.0.apk");
        assertTrue(apk.createNewFile());
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertFalse(apk.exists());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(-1, app.getSharedPreferences("boxplayer_app_update", 0).getLong("download_id", -1));
    }

    /**
     * Idling the looper after the broadcast lets the receiver run before the test checks
     * notifications.
     */
    void complete(long id) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
    }

    /** Lets the worker and the screen's poll run (starting the service as the system would) until done holds. */
    void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Intent start;
            while ((start = shadowOf(app).getNextStartedService()) != null) service.withIntent(start).startCommand(0, 1);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Clicks every TextView in the latest dialog whose text equals the option, then idles so the
     * click's work reaches the main thread.
     */
    void menu(String option) throws Exception {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (View view : views(root)) if (view instanceof TextView && option.contentEquals(((TextView) view).getText())) view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that has not been laid out, so the
     * calling test must first wait for the list to show it.
     */
    DownloadManagerActivity.DownloadViewHolder holder(DownloadManagerActivity activity, int position) {
        return (DownloadManagerActivity.DownloadViewHolder) activity.taskList.findViewHolderForAdapterPosition(position);
    }

    int icon(DownloadManagerActivity activity, int position) {
        // The shadow remembers the resource the icon drawable was created from, so the check can
        // compare resource ids.
        return shadowOf(holder(activity, position).icon.getDrawable()).getCreatedFromResId();
    }

    java.nio.file.Path file(long id) {
        // The stored localUri must be a file URI; only its path is used.
        return new File(Uri.parse(DownloadStore.findById(app, id).localUri).getPath()).toPath();
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        return texts;
    }

    /**
     * Collects the root and then each child's subtree, depth first, so the order follows the order
     * in which views are drawn.
     */
    static List<View> views(View root) {
        List<View> all = new ArrayList<>(Collections.singletonList(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) all.addAll(views(((ViewGroup) root).getChildAt(i)));
        return all;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static byte[] bytes(int size, long seed) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }
}
