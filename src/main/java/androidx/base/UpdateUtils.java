package androidx.base;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.boxplayer.R;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Downloads an app update APK through the system DownloadManager and names where it goes.
 */
public final class UpdateUtils {
    /** Only names made by enqueueUpdate, so the clean-up after install never deletes another file. */
    public static final Pattern FILE_NAME_PATTERN = Pattern.compile("boxplayer-update-[A-Za-z0-9._-]+\\.apk");
    private static final String DIRECTORY = "updates";

    /** Null while shared storage is unavailable. */
    public static File getUpdateDirectory(Context context) {
        return context.getExternalFilesDir(DIRECTORY);
    }

    /**
     * Enqueues the APK at url and records its download id and file name for
     * AppUpdateDownloadReceiver and AppUpdateReplacementReceiver.
     */
    public static long enqueueUpdate(Context context, String url, String version) {
        String fileName = "boxplayer-update-" + version + ".apk";
        if (!FILE_NAME_PATTERN.matcher(fileName).matches()) throw new IllegalArgumentException("无效的版本号");
        if (getUpdateDirectory(context) == null) throw new IllegalStateException("下载存储不可用");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(context.getString(R.string.app_update_title))
                .setMimeType("application/vnd.android.package-archive")
                .setDestinationInExternalFilesDir(context, DIRECTORY, fileName);
        long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        context.getSharedPreferences("boxplayer_app_update", Context.MODE_PRIVATE).edit()
                .putLong("download_id", id)
                .putString("file", fileName)
                .apply();
        return id;
    }
}
