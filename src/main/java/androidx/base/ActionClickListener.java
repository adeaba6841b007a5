/*
 * Routes a click to the screen passed to the constructor. The kind number picks the action: kind 3
 * opens an AppLockActivity's unlock prompt, and kind 4 closes a BoxPlayerQrScannerActivity.
 */
package androidx.base;

import android.view.View;

import com.github.tvbox.osc.ui.common.activity.AppLockActivity;
import com.github.tvbox.osc.ui.common.activity.BoxPlayerQrScannerActivity;

/**
 * Click on a screen's own action button; kind picks the action.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public ActionClickListener(AppLockActivity owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public ActionClickListener(BoxPlayerQrScannerActivity owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Kind alone picks the cast, so a kind must be paired with its matching owner type. Any
        // other kind does nothing.
        switch (kind) {
            case 3:
                ((AppLockActivity) owner).showUnlockPrompt();
                break;
            case 4:
                ((BoxPlayerQrScannerActivity) owner).finish();
                break;
        }
    }
}
