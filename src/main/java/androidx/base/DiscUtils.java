package androidx.base;

import android.net.Uri;

import java.io.File;
import java.util.Locale;

/** Tells disc folders and images apart and picks the URL FSPlayer opens them by. */
public final class DiscUtils {
    /**
     * A Blu-ray or DVD folder: a path through BDMV or VIDEO_TS, or a folder on this device holding
     * one. An .iso image is a file, not a disc folder.
     */
    public static boolean isDiscSource(String path) {
        if (path == null || path.isEmpty() || isIso(path)) return false;
        if (discSegment(path) >= 0) return true;
        File folder = localFile(path);
        return folder != null && (new File(folder, "BDMV").isDirectory() || new File(folder, "VIDEO_TS").isDirectory());
    }

    /** Forced by the setting, or the path or file name names an .iso image. */
    public static boolean shouldUseIso(String path, boolean force, SourceInfo sourceInfo) {
        return force || isIso(path) || sourceInfo != null && isIso(sourceInfo.fileName);
    }

    /**
     * Images and disc folders open through bluray://, folders by the disc's root (the folder above
     * BDMV or VIDEO_TS); anything else is opened as given.
     */
    public static String resolveDataSourceUrl(String path, boolean iso, SourceInfo sourceInfo) {
        if (iso || shouldUseIso(path, false, sourceInfo)) return "bluray://" + localPath(path);
        if (!isDiscSource(path)) return path;
        String root = localPath(path);
        int segment = discSegment(root);
        return "bluray://" + (segment > 0 ? root.substring(0, segment - 1) : root);
    }

    private static boolean isIso(String name) {
        return name != null && name.toLowerCase(Locale.ROOT).endsWith(".iso");
    }

    /** Where the first BDMV or VIDEO_TS path segment starts, or -1. */
    private static int discSegment(String path) {
        String[] segments = path.split("/");
        int start = 0;
        for (String segment : segments) {
            if (segment.equalsIgnoreCase("BDMV") || segment.equalsIgnoreCase("VIDEO_TS")) return start;
            start += segment.length() + 1;
        }
        return -1;
    }

    /** A file: URL becomes its path; other strings stay as they are. */
    private static String localPath(String path) {
        return path.startsWith("file:") ? Uri.parse(path).getPath() : path;
    }

    private static File localFile(String path) {
        String local = localPath(path);
        return local != null && local.startsWith("/") ? new File(local) : null;
    }
}
