package androidx.base;

import com.github.tvbox.osc.ui.common.activity.BoxPlayerQrScannerActivity;

/**
 * Arms the scanner's one-shot preview callback again, so the next frame gets decoded.
 */
public final class RetryPreviewTask implements Runnable {
    public final Object owner;
    public final int kind;

    public RetryPreviewTask(BoxPlayerQrScannerActivity owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                BoxPlayerQrScannerActivity activity = (BoxPlayerQrScannerActivity) owner;
                if (activity.camera == null || activity.released || activity.frameBusy) {
                    break;
                }
                try {
                    activity.camera.setOneShotPreviewCallback(activity);
                } catch (RuntimeException released) {
                    // The camera went away between the check and the call; openCamera arms it anew.
                }
                break;
            }
        }
    }
}
