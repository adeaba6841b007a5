package androidx.base;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.github.tvbox.osc.ui.common.activity.BoxPlayerQrScannerActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes one camera preview frame off the main thread and hands the outcome back to the scanner.
 */
public final class FrameDecodeTask implements Runnable {
    public final Object owner;
    public final byte[] data;
    public final Camera.Size size;
    public final int kind;

    public FrameDecodeTask(BoxPlayerQrScannerActivity owner, byte[] data, Camera.Size size, int kind) {
        this.owner = owner;
        this.data = data;
        this.size = size;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                BoxPlayerQrScannerActivity activity = (BoxPlayerQrScannerActivity) owner;
                String text = null;
                try {
                    // The Y plane leads an NV21 frame, so it reads as a grey image of the preview size.
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                            0, 0, size.width, size.height, false);
                    // decodeWithState keeps the hints set in onCreate; decode(BinaryBitmap) would drop them.
                    text = activity.qrReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
                } catch (Exception noCode) {
                    // No readable code in this frame, or a frame the decoder cannot read at all (a short one
                    // throws from the binarizer): either way the next one gets a try.
                } finally {
                    activity.qrReader.reset();
                }
                String result = text;
                activity.mainHandler.post(() -> {
                    if (result != null) {
                        activity.released = true;
                        activity.releaseCamera();
                        activity.setResult(Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_TEXT, result));
                        activity.finish();
                    } else {
                        activity.frameBusy = false;
                        new RetryPreviewTask(activity, 0).run();
                    }
                });
                break;
            }
        }
    }
}
