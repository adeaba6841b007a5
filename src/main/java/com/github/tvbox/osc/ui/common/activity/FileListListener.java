/*
 * Handles taps and long presses on local list entries whose keys map to DocumentFile objects in a
 * shared map. While selection mode is on, a tap toggles the key in the activity's checked set.
 * Otherwise runForBrowseKey may take the item, and if it doesn't, a folder is passed to
 * handleFolderPicked or a file is opened by URI. A long press asks before removing a folder, or
 * passes a file with the listed keys to sync, and the start, cancel, retry and progress hooks do
 * nothing.
 */
package com.github.tvbox.osc.ui.common.activity;

import androidx.base.ClickAction;
import androidx.base.MediaItem;
import androidx.base.RemoveFolderAction;
import androidx.documentfile.provider.DocumentFile;

import com.boxplayer.R;

import java.util.List;
import java.util.Map;

public final class FileListListener implements MediaCenterActivity.ChangeListener {
    public final MediaCenterActivity activity;
    public final Map<String, DocumentFile> fileMap;
    public final List<String> listedKeys;
    public FileListListener(MediaCenterActivity activity, Map<String, DocumentFile> fileMap, List<String> listedKeys) {
        this.activity = activity;
        this.fileMap = fileMap;
        this.listedKeys = listedKeys;
    }

    @Override
    public final boolean canCancel(MediaItem mediaItem) {
        return false;
    }

    @Override
    public final boolean canStart(MediaItem mediaItem) {
        return false;
    }

    @Override
    public final void onLongClick(MediaItem mediaItem) {
        // Keys absent from the map are ignored, so a press on an entry with no backing file does
        // nothing.
        DocumentFile file = fileMap.get(mediaItem.key);
        if (file == null) {
            return;
        }
        // A folder needs confirmation before it is removed. A file goes to sync along with the
        // listed keys.
        if (mediaItem.isFolder) {
            activity.showRemoveFromAppDialog(mediaItem.name, activity.getString(R.string.remove_local_folder_confirm, mediaItem.name), new RemoveFolderAction(this, file, 10));
        } else {
            MediaCenterActivity.sync(activity, file, listedKeys);
        }
    }

    @Override
    public final void onProgress(MediaItem mediaItem) {

    }

    @Override
    public final void onStart(MediaItem mediaItem) {

    }

    @Override
    public final void onClick(MediaItem mediaItem) {
        DocumentFile file = fileMap.get(mediaItem.key);
        if (file == null) {
            return;
        }
        if (activity.selectionMode) {
            // Set.add returns false when the key was already present, so a second tap removes it
            // and toggles the selection off.
            if (!activity.checkedIds.add(mediaItem.key)) {
                activity.checkedIds.remove(mediaItem.key);
            }
            // showLocalRoot runs after each toggle, whether the key was added or removed.
            activity.showLocalRoot();
        } else {
            // runForBrowseKey is tried only when no sync is in progress. A true result means it
            // handled the item, and nothing is opened.
            if (!activity.syncInProgress && activity.runForBrowseKey(mediaItem, new ClickAction(this, 25))) {
                return;
            }
            if (mediaItem.isFolder) {
                activity.handleFolderPicked(file.getUri());
            } else {
                activity.openMediaUri(file.getUri(), mediaItem.name);
            }
        }
    }

    @Override
    public final boolean shouldRetry(MediaItem mediaItem) {
        return false;
    }
}
