/*
 * Keeps local download tasks as a JSON array in an AtomicFile in the no-backup directory, and
 * starts MediaDownloadService to work through them. Each change loads the whole list, edits it and
 * saves it back while holding the DownloadStore.class lock. pause and retry raise a task's
 * revision, and update and openDownloadFile refuse a worker's copy whose revision differs or whose
 * stored task is paused. Each save also refreshes revisionById, an in-memory map of each task's
 * revision.
 */
package com.github.tvbox.osc.media.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AtomicFile;

import androidx.core.content.ContextCompat;

import com.github.tvbox.osc.media.download.DownloadManagerHelper.DownloadInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadStore {
    private static final String FILE_NAME = "media-downloads.json";
    /**
     * Maps each stored id to its revision, or to Long.MIN_VALUE while the task is paused. Ids no
     * longer stored are dropped on each refresh.
     */
    public static final HashMap<Long, Long> revisionById = new HashMap<>();
    /**
     * Once true, load stops filling the cache, and later refreshes come only from save.
     */
    public static boolean revisionsLoaded;

    public static synchronized long enqueue(Context context, String url, Map<String, String> headers, String title, String relativeDir) {
        List<DownloadInfo> tasks = load(context);
        // Local tasks get negative ids so they never collide with DownloadManager ids.
        long id = -System.currentTimeMillis();
        // Each new id is below every stored id. For example, a clock of 1000 ms with stored ids
        // -1000 and -1005 gives min(-1000, -1001, -1006) = -1006, so two tasks in the same
        // millisecond still differ.
        for (DownloadInfo task : tasks) id = Math.min(id, task.id - 1);
        // Each task gets its own random directory, so equal titles never share a file. A null
        // relativeDir becomes "media", and mkdirs failing throws.
        File dir = new File(new File(DownloadManagerHelper.getDownloadDir(context), DownloadManagerHelper.sanitizeFileName(relativeDir)), UUID.randomUUID().toString());
        if (!dir.mkdirs()) throw new IllegalStateException("无法创建下载目录");
        DownloadInfo task = new DownloadInfo();
        task.id = id;
        task.url = url;
        task.title = title;
        task.localUri = Uri.fromFile(new File(dir, DownloadManagerHelper.sanitizeFileName(title))).toString();
        task.status = DownloadManager.STATUS_PENDING;
        task.total = -1;
        task.headers = new JSONObject();
        task.validator = "";
        // The Wi-Fi-only setting is copied when the task is queued; later changes to the
        // preference do not affect it.
        task.wifiOnly = context.getSharedPreferences("media-downloads", Context.MODE_PRIVATE).getBoolean("wifiOnly", false);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Entries with a null key or value are skipped instead of stored.
                if (entry.getKey() == null || entry.getValue() == null) continue;
                try { task.headers.put(entry.getKey(), entry.getValue()); } catch (JSONException error) { throw new IllegalArgumentException(error); }
            }
        }
        tasks.add(task);
        // The task is saved before the service is started, so the stored list already holds it.
        save(context, tasks);
        try {
            startService(context);
        } catch (RuntimeException error) {
            // On start failure the task is saved as failed with MSG_START_FAILED, then the error
            // is rethrown.
            task.status = DownloadManager.STATUS_FAILED;
            task.reason = DownloadManagerHelper.MSG_START_FAILED;
            save(context, tasks);
            throw error;
        }
        return id;
    }

    public static synchronized RandomAccessFile openDownloadFile(Context context, DownloadInfo expected) throws FileNotFoundException {
        DownloadInfo current = findById(context, expected.id);
        // Returns null when the task was removed, re-revisioned or paused, so a stale worker gets
        // no file to write. Mode "rw" creates the file if it is missing.
        if (current == null || current.revision != expected.revision || current.status == DownloadManager.STATUS_PAUSED) return null;
        return new RandomAccessFile(new File(Uri.parse(expected.localUri).getPath()), "rw");
    }

    public static synchronized void pause(Context context, long id) {
        List<DownloadInfo> tasks = load(context);
        for (DownloadInfo task : tasks) {
            // Only running or pending tasks change. Raising the revision makes the worker's next
            // update or openDownloadFile fail.
            if (task.id == id && (task.status == DownloadManager.STATUS_RUNNING || task.status == DownloadManager.STATUS_PENDING)) {
                task.status = DownloadManager.STATUS_PAUSED;
                task.revision++;
            }
        }
        save(context, tasks);
        MediaDownloadService service = MediaDownloadService.instance;
        // If the service is working on this id, its connection is closed so the transfer does not
        // go on over it.
        if (service != null && service.currentTaskId == id) {
            HttpURLConnection connection = service.connection;
            if (connection != null) connection.disconnect();
        }
    }

    public static void updateRevisionCache(List<DownloadInfo> tasks) {
        HashSet<Long> ids = new HashSet<>();
        for (DownloadInfo task : tasks) {
            ids.add(task.id);
            revisionById.put(task.id, task.status == DownloadManager.STATUS_PAUSED ? Long.MIN_VALUE : task.revision);
        }
        // Removing through keySet drops cache entries for ids that are no longer in the list.
        revisionById.keySet().retainAll(ids);
        revisionsLoaded = true;
    }

    public static synchronized void remove(Context context, long id) {
        List<DownloadInfo> tasks = load(context);
        tasks.removeIf(task -> task.id == id);
        save(context, tasks);
    }

    /**
     * Writes the whole list. This method does not lock on its own; every caller shown holds the
     * DownloadStore.class lock.
     */
    public static void save(Context context, List<DownloadInfo> tasks) {
        JSONArray array = new JSONArray();
        try {
            for (DownloadInfo task : tasks) {
                // JSONObject.put with a null value removes the key, so null titles or validators
                // are not written.
                JSONObject item = new JSONObject()
                        .put("id", task.id)
                        .put("title", task.title)
                        .put("file", task.localUri)
                        .put("url", task.url)
                        .put("status", task.status)
                        .put("downloaded", task.downloaded)
                        .put("total", task.total)
                        .put("revision", task.revision)
                        .put("validator", task.validator)
                        .put("reason", task.reason)
                        .put("wifiOnly", task.wifiOnly)
                        .put("headers", task.headers != null ? task.headers : new JSONObject());
                array.put(item);
            }
        } catch (JSONException error) {
            throw new IllegalStateException(error);
        }
        AtomicFile file = getStoreFile(context);
        FileOutputStream output = null;
        try {
            output = file.startWrite();
            output.write(array.toString().getBytes(StandardCharsets.UTF_8));
            // AtomicFile commits the write as a whole, and failWrite discards a partial one. The
            // cache is refreshed only after a successful commit.
            file.finishWrite(output);
            updateRevisionCache(tasks);
        } catch (IOException error) {
            if (output != null) file.failWrite(output);
            throw new IllegalStateException("无法保存下载任务", error);
        }
    }

    /**
     * Reads and parses the whole file on every call.
     */
    public static synchronized DownloadInfo findById(Context context, long id) {
        for (DownloadInfo task : load(context)) if (task.id == id) return task;
        return null;
    }

    public static synchronized List<DownloadInfo> load(Context context) {
        ArrayList<DownloadInfo> tasks = new ArrayList<>();
        try {
            AtomicFile file = getStoreFile(context);
            // With neither the base file nor a ".bak" copy present, nothing has been stored yet.
            if (!file.getBaseFile().exists() && !new File(file.getBaseFile().getPath() + ".bak").exists()) {
                if (!revisionsLoaded) updateRevisionCache(tasks);
                return tasks;
            }
            JSONArray array = new JSONArray(new String(file.readFully(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                DownloadInfo task = new DownloadInfo();
                task.id = item.getLong("id");
                // save drops a null title's key, so a missing title reads back as null.
                task.title = item.optString("title", null);
                // "file", "url" and "status" are required; if one is missing, the resulting
                // JSONException is rethrown as IllegalStateException.
                task.localUri = item.getString("file");
                task.url = item.getString("url");
                task.status = item.getInt("status");
                task.downloaded = item.optLong("downloaded");
                task.total = item.optLong("total", -1);
                task.revision = item.optLong("revision");
                task.validator = item.optString("validator");
                task.reason = item.optInt("reason");
                task.wifiOnly = item.optBoolean("wifiOnly");
                // Left null when the stored task has no headers object.
                task.headers = item.optJSONObject("headers");
                tasks.add(task);
            }
        } catch (JSONException | IOException error) {
            throw new IllegalStateException("下载任务记录不可用", error);
        }
        if (!revisionsLoaded) updateRevisionCache(tasks);
        return tasks;
    }

    public static synchronized boolean update(Context context, DownloadInfo updated) {
        List<DownloadInfo> tasks = load(context);
        for (int i = 0; i < tasks.size(); i++) {
            DownloadInfo current = tasks.get(i);
            // Replaces the task only if the stored copy has the same revision and is not paused.
            // For example, a worker holding revision 3 gets false after a pause raises the stored
            // revision to 4.
            if (current.id == updated.id && current.revision == updated.revision && current.status != DownloadManager.STATUS_PAUSED) {
                tasks.set(i, updated);
                save(context, tasks);
                return true;
            }
        }
        return false;
    }

    public static AtomicFile getStoreFile(Context context) {
        // Files in the no-backup directory are left out of Android's automatic backup.
        return new AtomicFile(new File(context.getNoBackupFilesDir(), FILE_NAME));
    }

    public static void startService(Context context) {
        // The service is started as a foreground service.
        ContextCompat.startForegroundService(context, new Intent(context, MediaDownloadService.class));
    }
}
