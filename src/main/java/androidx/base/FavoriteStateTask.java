/*
 * Reads whether what plays is a favourite on the thread that runs this task. It then posts to the
 * button's thread to set its selected state and restyle its background. Only kind 20 does
 * anything.
 */
package androidx.base;

import android.widget.ImageView;

import com.github.tvbox.osc.ui.common.activity.DirectPlayActivity;

/**
 * Looks up whether what plays is a favourite (kind 20, off the UI thread) and marks the button.
 */
public final class FavoriteStateTask implements Runnable {
    public final DirectPlayActivity activity;
    public final ImageView button;
    public final int kind;

    public FavoriteStateTask(DirectPlayActivity activity, ImageView button, int kind) {
        this.activity = activity;
        this.button = button;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 20: {
                // The lookup happens on the calling thread, and only its boolean result crosses to
                // the view through post.
                boolean favorite = activity.isFavorite();
                button.post(() -> {
                    button.setSelected(favorite);
                    ViewStyles.updateBackground(button, 26);
                });
                break;
            }
        }
    }
}
