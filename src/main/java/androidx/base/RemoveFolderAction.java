package androidx.base;

import androidx.documentfile.provider.DocumentFile;

import com.github.tvbox.osc.ui.common.activity.FileListListener;

/**
 * The confirmed action of a local folder's menu; kind picks which.
 */
public final class RemoveFolderAction implements Runnable {
    public final Object owner;
    public final DocumentFile file;
    public final int kind;

    public RemoveFolderAction(FileListListener owner, DocumentFile file, int kind) {
        this.owner = owner;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 10:
                // Removes the folder from the app only: its rows go, the files stay on the device.
                ((FileListListener) owner).activity.removeLocalFolder(file);
                break;
        }
    }
}
