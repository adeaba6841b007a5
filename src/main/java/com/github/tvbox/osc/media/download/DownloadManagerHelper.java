/*
 * Tracks media downloads of two kinds by the sign of their id. Negative ids are local tasks kept
 * by DownloadStore. Other ids are Android DownloadManager rows, listed in the "media-downloads"
 * preferences under "ids". The enqueue methods check the source and pass it to DownloadStore.
 * queryById, queryAll, delete and retry pick the backend from the id, and queryAll merges both
 * kinds into one sorted list.
 */
package com.github.tvbox.osc.media.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class DownloadManagerHelper {
    /**
     * One download row. queryById and queryAll fill only the DownloadManager columns (id, title,
     * localUri, status, reason, downloaded, total). DownloadStore.load also sets url, revision,
     * validator, headers and wifiOnly.
     */
    public static final class DownloadInfo {
        public long id;
        public String title;
        public String localUri;
        public int status;
        public long downloaded;
        /**
         * -1 while the size is unknown: DownloadStore.enqueue starts local tasks at -1, and load
         * defaults to -1.
         */
        public long total;
        public String url;
        /**
         * Raised by pause and retry. DownloadStore.update and openDownloadFile refuse a copy whose
         * revision no longer matches the stored one.
         */
        public long revision;
        public String validator;
        /**
         * For local tasks, holds MSG_START_FAILED after the download service could not be started.
         */
        public int reason;
        public JSONObject headers;
        public boolean wifiOnly;

        /** What a row shows: the title, else the address (local tasks), else the file's name (system rows). */
        public String displayName() {
            if (title != null) return title;
            return url != null ? url : localUri != null ? Uri.parse(localUri).getLastPathSegment() : null;
        }
    }

    /**
     * Returns the app's own external Downloads directory. It throws instead of returning null when
     * external storage is unavailable, so no caller builds paths under a null directory.
     */
    public static File getDownloadDir(Context context) {
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (directory == null) throw new IllegalStateException("下载存储不可用");
        return directory;
    }

    public static synchronized long enqueueHttp(Context context, String url, Map<String, String> headers, String title, String subPath) {
        if (url == null || (!url.startsWith("https://") && !url.startsWith("http://"))) throw new IllegalArgumentException("此来源未提供可下载的 HTTP 文件地址");
        String path = Uri.parse(url).getPath();
        if (path != null && (path.endsWith(".m3u8") || path.endsWith(".mpd"))) throw new IllegalArgumentException("此版本是流媒体，请选择原始文件版本下载");
        return DownloadStore.enqueue(context, url, headers, title, subPath);
    }

    /**
     * The resource id must be positive and the path non-empty. The task's url is the network
     * address built by networkUri, and it gets no headers.
     */
    public static synchronized long enqueueNetwork(Context context, long resourceId, String resourcePath, String title, String subPath) {
        if (resourceId <= 0 || resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("无效的网络文件路径");
        return DownloadStore.enqueue(context, networkUri(resourceId, resourcePath), Collections.emptyMap(), title, subPath);
    }

    public static final String NETWORK_SCHEME = "boxplayer-network";

    /** A media server's file, read through its stored source (MediaServerSource): boxplayer-network://<resourceId>?path=<resourcePath>. */
    public static String networkUri(long resourceId, String resourcePath) {
        return new Uri.Builder().scheme(NETWORK_SCHEME).authority(Long.toString(resourceId)).appendQueryParameter("path", resourcePath).build().toString();
    }

    public static void delete(Context context, long id) {
        // The task is read before it is removed, because its localUri is needed afterwards to find
        // the file.
        DownloadInfo task = queryById(context, id);
        if (id < 0) {
            DownloadStore.remove(context, id);
        } else {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.remove(id);
        }
        if (task != null && task.localUri != null) {
            Uri file = Uri.parse(task.localUri);
            // Only file: or schemeless URIs are deleted from disk; other schemes are left alone.
            // If deletion fails, this throws after the record is already gone.
            if ("file".equals(file.getScheme()) || file.getScheme() == null) {
                String path = file.getPath();
                if (path != null) {
                    File localFile = new File(path);
                    if (localFile.exists() && !localFile.delete()) throw new IllegalStateException("无法删除本地下载文件");
                }
            }
        }
        // Only DownloadManager ids live in the "ids" preference set, so local tasks are finished
        // here.
        if (id < 0) return;
        SharedPreferences prefs = context.getSharedPreferences("media-downloads", Context.MODE_PRIVATE);
        // The set from getStringSet must not be changed in place, so a copy is edited and written
        // back.
        HashSet<String> ids = new HashSet<>(prefs.getStringSet("ids", Collections.emptySet()));
        ids.remove(Long.toString(id));
        prefs.edit().putStringSet("ids", ids).apply();
    }

    /**
     * Only local tasks can be retried; DownloadManager rows throw and must be added again. Holding
     * the DownloadStore.class lock keeps store changes from interleaving. Raising the revision
     * makes a worker's stale copy fail in DownloadStore.update.
     */
    public static void retry(Context context, long id) {
        if (id >= 0) throw new IllegalStateException("请从原来源重新添加下载任务");
        synchronized (DownloadStore.class) {
            List<DownloadInfo> tasks = DownloadStore.load(context);
            for (DownloadInfo task : tasks) {
                if (task.id == id && (task.status == DownloadManager.STATUS_PAUSED || task.status == DownloadManager.STATUS_FAILED)) {
                    task.status = DownloadManager.STATUS_PENDING;
                    task.reason = 0;
                    task.revision++;
                }
            }
            // Saved even when no task matched, or when the task was not paused or failed.
            DownloadStore.save(context, tasks);
            try {
                DownloadStore.startService(context);
            } catch (RuntimeException error) {
                // If the service cannot start, the task is marked failed and saved before the
                // error is rethrown, so it does not stay pending with nothing running it.
                for (DownloadInfo task : tasks) if (task.id == id) {
                    task.status = DownloadManager.STATUS_FAILED;
                    task.reason = DownloadManagerHelper.MSG_START_FAILED;
                }
                DownloadStore.save(context, tasks);
                throw error;
            }
        }
    }

    static final int MSG_START_FAILED = 1000;

    /**
     * Path separators, reserved characters and control characters each become "_", then the result
     * is trimmed. For example "  a/b:c?  " becomes "a_b_c_". A null, empty, "." or ".." name
     * becomes "media", and the result is cut to 160 characters.
     */
    public static String sanitizeFileName(String name) {
        String safe = (name == null ? "media" : name).replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        if (safe.isEmpty() || safe.equals(".") || safe.equals("..")) safe = "media";
        return safe.length() > 160 ? safe.substring(0, 160) : safe;
    }

    public static DownloadInfo queryById(Context context, long id) {
        // Negative ids are read from the local store; the rest read one DownloadManager row.
        // Returns null when no row exists, and the cursor is closed by try-with-resources.
        if (id < 0) return DownloadStore.findById(context, id);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id))) {
            if (cursor == null || !cursor.moveToFirst()) return null;
            DownloadInfo info = new DownloadInfo();
            info.id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
            info.title = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
            info.localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            info.status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            info.reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
            info.downloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            info.total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            return info;
        }
    }

    /**
     * Starts with every local task, then adds DownloadManager rows for the stored ids. Ids whose
     * rows are gone are simply missing from the result.
     */
    public static List<DownloadInfo> queryAll(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("media-downloads", Context.MODE_PRIVATE);
        Set<String> ids = prefs.getStringSet("ids", Collections.emptySet());
        ArrayList<DownloadInfo> results = new ArrayList<>(DownloadStore.load(context));
        if (ids.isEmpty()) return results;
        long[] requested = new long[ids.size()];
        int index = 0;
        // A stored id that is not a number makes Long.parseLong throw, which fails the whole
        // query.
        for (String id : ids) requested[index++] = Long.parseLong(id);
        // DownloadManager is queried in batches of 200 ids.
        for (int offset = 0; offset < requested.length; offset += 200) {
            // For example, 450 ids are queried as [0,200), [200,400) and [400,450).
            long[] batch = Arrays.copyOfRange(requested, offset, Math.min(requested.length, offset + 200));
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(batch))) {
                if (cursor == null) continue;
                while (cursor.moveToNext()) {
                    DownloadInfo info = new DownloadInfo();
                    info.id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
                    info.title = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
                    info.localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                    info.status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    info.reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
                    info.downloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    info.total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    results.add(info);
                }
            }
        }
        // Local tasks and DownloadManager rows are mixed and sorted by the name their rows show, ignoring case.
        results.sort(Comparator.comparing(DownloadInfo::displayName, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)));
        return results;
    }
}
