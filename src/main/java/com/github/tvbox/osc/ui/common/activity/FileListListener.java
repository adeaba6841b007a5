package com.github.tvbox.osc.ui.common.activity;

import androidx.base.ClickAction;
import androidx.base.MediaItem;
import androidx.base.RemoveFolderAction;
import androidx.documentfile.provider.DocumentFile;

import com.boxplayer.R;

import java.util.List;
import java.util.Map;

/**
 * Handles taps on local file items. Items whose key has no DocumentFile in fileMap are ignored by
 * both handlers.
 */
public final class FileListListener implements MediaCenterActivity.ChangeListener {
    public final MediaCenterActivity activity;
    public final Map<String, DocumentFile> fileMap;
    public final List<String> selectedKeys;
    public FileListListener(MediaCenterActivity mediaCenterActivity, Map<String, DocumentFile> map, List<String> list) {
        activity = mediaCenterActivity;
        fileMap = map;
        selectedKeys = list;
    }

    @Override
    public final boolean canCancel(MediaItem mediaItem) {
        // canCancel, canStart and shouldRetry are always false for these items.
        return false;
    }

    @Override
    public final boolean canStart(MediaItem mediaItem) {
        return false;
    }

    @Override
    public final void onComplete(MediaItem mediaItem) {
        DocumentFile file = fileMap.get(mediaItem.key);
        if (file == null) {
            return;
        }
        // A folder needs confirmation before it is removed. A file goes to syncing along with the
        // selected keys.
        if (mediaItem.isFolder) {
            activity.showRemoveFromAppDialog(mediaItem.name, activity.getString(R.string.remove_local_folder_confirm, mediaItem.name), new RemoveFolderAction(this, file, 10));
        } else {
            MediaCenterActivity.syncing(activity, file, selectedKeys);
        }
    }

    @Override
    public final void onProgress(MediaItem mediaItem) {

    }

    @Override
    public final void onStart(MediaItem mediaItem) {

    }

    @Override
    public final void onStop(MediaItem mediaItem) {
        DocumentFile file = fileMap.get(mediaItem.key);
        if (file == null) {
            return;
        }
        if (activity.hasBackStack) {
            // Toggles selection. add returns false when the key is already checked, so the key is
            // removed instead.
            if (!activity.checkedIds.add(mediaItem.key)) {
                activity.checkedIds.remove(mediaItem.key);
            }
            activity.showLocalRoot();
        } else {
            // runForBrowseKey is tried only when no details are pending. A true result means it
            // handled the item, and nothing is opened.
            if (!activity.detailsPending && activity.runForBrowseKey(mediaItem, new ClickAction(this, 25))) {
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
