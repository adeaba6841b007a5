/*
 * Drives the QR scanner activity in Robolectric. With camera permission granted and a fake back
 * camera, it feeds preview frames. A short frame and a frame with no code must leave scanning on,
 * and a frame holding a QR code must finish with its text. With permission denied, the permission
 * message must appear. nv21 builds frames of the preview size with an optional code. waitFor polls
 * a condition while running the main looper, so results that arrive later are still seen.
 */
package com.boxplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.github.tvbox.osc.ui.common.activity.BoxPlayerQrScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QrScannerTest {

    @Test
    public void previewFrameWithQrFinishesWithItsText() throws Exception {
        // Permission is granted and a back-facing camera is registered at index 0 before setup, so
        // the activity has a camera to open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        BoxPlayerQrScannerActivity scanner = Robolectric.buildActivity(BoxPlayerQrScannerActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(scanner.previewView).getFakeSurfaceHolder();
        // Each registered callback is told the surface was created, which lets the activity start
        // its camera preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Frames are built at the preview size the camera reports, so their layout matches what
        // the decoder expects.
        Camera.Size size = scanner.camera.getParameters().getPreviewSize();
        ShadowCamera camera = shadowOf(scanner.camera);

        // A short frame the decoder cannot read and a frame with no code both leave scanning on.
        camera.invokePreviewCallback(new byte[16]);
        // Each frame is awaited until frameBusy clears, so the next frame is not sent while one is
        // still being handled.
        waitFor(() -> !scanner.frameBusy);
        camera.invokePreviewCallback(nv21(size, null));
        waitFor(() -> !scanner.frameBusy);
        assertFalse(scanner.isFinishing());

        camera.invokePreviewCallback(nv21(size, "hello-box"));
        waitFor(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("hello-box", shadowOf(scanner).getResultIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deniedCameraShowsPermissionMessage() {
        BoxPlayerQrScannerActivity scanner = Robolectric.buildActivity(BoxPlayerQrScannerActivity.class).setup().get();
        // The permission request the activity made during setup supplies the request code that is
        // answered with a denial.
        int request = shadowOf(scanner).getLastRequestedPermission().requestCode;
        scanner.onRequestPermissionsResult(request, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        String message = scanner.getString(R.string.boxplayer_account_camera_permission_required);
        // The test passes when AppLauncher.search over the decor view for the message returns
        // non-null.
        assertNotNull(new AppLauncher().search(scanner.getWindow().getDecorView(), message));
    }

    /** A white NV21 frame of the preview size, with a black-on-white QR of the text in its middle. */
    static byte[] nv21(Camera.Size size, String text) throws Exception {
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter resolution,
        // so a 640 by 480 preview, for example, needs 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Luma is set to 255 for white and the chroma half to 128, its neutral value, so the frame
        // has no colour.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (text != null) {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            // The 240-pixel code is centred: with a width of 640, left = (640 - 240) / 2 = 200.
            // Only luma bytes are written, setting the code's dark modules to 0, so the preview
            // must be at least 240 pixels each way.
            int left = (size.width - 240) / 2;
            int top = (size.height - 240) / 2;
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 240; x++) {
                    if (qr.get(x, y)) {
                        frame[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, running the main looper
        // each round. On timeout it returns quietly and leaves the next assertion to report the
        // failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
