package com.github.tvbox.osc.media.download;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.base.MediaServerSource;

import com.boxplayer.R;
import com.github.tvbox.osc.media.download.DownloadManagerHelper.DownloadInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * Foreground worker that downloads the store's PENDING tasks one at a time, then stops.
 */
public final class MediaDownloadService extends Service implements Runnable {
    private static final String CHANNEL_ID = "media_downloads";
    public static MediaDownloadService instance;
    public volatile long currentTaskId;
    public volatile HttpURLConnection connection;
    private Thread worker;
    private int lastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so startForeground must come at once.
        NotificationManager notifications = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifications.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.downloads_title), NotificationManager.IMPORTANCE_LOW));
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        startForeground(184, builder.setSmallIcon(R.drawable.ic_material_download).setContentTitle(getString(R.string.downloads_running)).setOngoing(true).build());
        synchronized (this) {
            lastStartId = startId;
            if (worker == null) {
                worker = new Thread(this, "media-download");
                worker.start();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        while (true) {
            DownloadInfo task = null;
            boolean waiting = false;
            synchronized (this) {
                // Picked under the lock that onStartCommand takes, so a task enqueued while the
                // worker decides to stop either is seen here or starts a new worker.
                try {
                    for (DownloadInfo next : DownloadStore.load(this)) {
                        if (next.status != DownloadManager.STATUS_PENDING) continue;
                        // A Wi-Fi-only task stays PENDING until an unmetered network is up.
                        if (!next.wifiOnly || onUnmeteredNetwork()) {
                            task = next;
                            break;
                        }
                        waiting = true;
                    }
                } catch (IllegalStateException unreadable) {
                    // An unreadable store leaves nothing to work through; the list screen reports it.
                }
                if (task == null && !waiting) {
                    worker = null;
                    stopForeground(true);
                    stopSelf(lastStartId);
                    return;
                }
            }
            if (task == null) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException stopped) {
                    return;
                }
            } else {
                download(task);
            }
        }
    }

    private boolean onUnmeteredNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected() && !connectivity.isActiveNetworkMetered();
    }

    private void download(DownloadInfo task) {
        currentTaskId = task.id;
        task.status = DownloadManager.STATUS_RUNNING;
        // Every update is a compare-and-set on the revision: false means the task was paused,
        // retried or removed meanwhile, and this copy must stop.
        if (!DownloadStore.update(this, task)) return;
        HttpURLConnection http = null;
        try {
            // A media server's file is read at its stored source's address, with the token it holds now.
            http = (HttpURLConnection) new URL(MediaServerSource.isServerFile(task.url) ? MediaServerSource.resolve(task.url) : task.url).openConnection();
            connection = http;
            if (task.headers != null) {
                for (Iterator<String> keys = task.headers.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    http.setRequestProperty(key, task.headers.optString(key));
                }
            }
            if (task.downloaded > 0) {
                http.setRequestProperty("Range", "bytes=" + task.downloaded + "-");
                // If the file changed, the server answers 200 with the whole file instead.
                if (task.validator != null && !task.validator.isEmpty()) http.setRequestProperty("If-Range", task.validator);
            }
            int code = http.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                fail(task, code);
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) task.downloaded = 0;
            String validator = http.getHeaderField("ETag");
            if (validator == null) validator = http.getHeaderField("Last-Modified");
            task.validator = validator != null ? validator : "";
            long length = http.getContentLengthLong();
            task.total = length < 0 ? -1 : task.downloaded + length;
            long lastReport = 0;
            try (RandomAccessFile file = DownloadStore.openDownloadFile(this, task)) {
                if (file == null) return;
                InputStream input = http.getInputStream();
                file.setLength(task.downloaded);
                file.seek(task.downloaded);
                byte[] buffer = new byte[65536];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    file.write(buffer, 0, read);
                    task.downloaded += read;
                    // Each update rewrites the whole store, so progress goes out twice a second.
                    if (System.currentTimeMillis() - lastReport >= 500) {
                        if (!DownloadStore.update(this, task)) return;
                        lastReport = System.currentTimeMillis();
                    }
                }
            }
            if (task.total >= 0 && task.downloaded != task.total) throw new IOException("下载内容不完整");
            task.total = task.downloaded;
            task.status = DownloadManager.STATUS_SUCCESSFUL;
            DownloadStore.update(this, task);
        } catch (IOException error) {
            // After a pause the disconnect lands here too; the stale update is then refused.
            fail(task, DownloadManager.ERROR_HTTP_DATA_ERROR);
        } finally {
            connection = null;
            currentTaskId = 0;
            if (http != null) http.disconnect();
        }
    }

    private void fail(DownloadInfo task, int reason) {
        task.status = DownloadManager.STATUS_FAILED;
        task.reason = reason;
        DownloadStore.update(this, task);
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
