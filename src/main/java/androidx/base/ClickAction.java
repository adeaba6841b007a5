package androidx.base;

import com.github.tvbox.osc.player.MyVideoView;
import com.github.tvbox.osc.ui.common.activity.AppLockActivity;
import com.github.tvbox.osc.ui.common.activity.FileListListener;

/**
 * Small actions posted or clicked for their owner; kind picks which.
 */
public final class ClickAction implements Runnable {
    public final Object owner;
    public final int kind;

    public ClickAction(MyVideoView owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public ClickAction(AppLockActivity owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public ClickAction(FileListListener owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                // The danmaku view is ready: start it where the video is, paused if the video is.
                MyVideoView view = (MyVideoView) owner;
                if (!view.isDanmuActive()) break;
                view.danmuView.q(view.getCurrentPosition());
                if (view.isPlaying()) view.danmuView.p(); else view.danmuView.k();
                break;
            }
            case 11:
                // The PIN was right: closing the lock reveals the screen beneath it.
                ((AppLockActivity) owner).finish();
                break;
            case 25:
                // The open folder's own row was tapped: go up to the folder it lies in.
                ((FileListListener) owner).activity.leaveFolder();
                break;
        }
    }
}
