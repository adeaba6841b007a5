/*
 * Dismisses the stored StyledDialog when run with kind 0. Any other kind does nothing, and the
 * dialog stays open.
 */
package androidx.base;

import com.github.tvbox.osc.ui.common.StyledDialog;

/**
 * Closes a dialog; kind picks the dialog's close job.
 */
public final class DialogCloseAction implements Runnable {
    public final Object owner;
    public final int kind;

    public DialogCloseAction(StyledDialog dialog, int kind) {
        this.owner = dialog;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((StyledDialog) owner).dismiss();
                break;
        }
    }
}
