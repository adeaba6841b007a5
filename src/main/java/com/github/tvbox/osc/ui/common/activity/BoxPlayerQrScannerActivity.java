/*
 * Scans QR codes from the camera preview. A full-screen SurfaceView shows the first back-facing
 * camera, or camera 0. A ScanOverlayView darkens everything outside a centred square, and two
 * labels add a back button and a prompt. The camera opens only once the surface exists, the
 * permission is granted and released is false. For that reason openCamera is called from onResume,
 * surfaceCreated and the permission result, and returns early until all of these hold. Frames
 * arrive one at a time through a one-shot preview callback and are decoded on a single background
 * thread. Pause, surface loss and destroy each release the camera.
 */
package com.github.tvbox.osc.ui.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.base.ActionClickListener;
import androidx.base.FrameDecodeTask;
import androidx.base.RetryPreviewTask;

import com.boxplayer.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BoxPlayerQrScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Matches this activity's own permission request in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 7301;

    /**
     * Main-thread handler used to post a preview retry after a failed parameter read.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so queued decodes run one after another and never in parallel; onDestroy stops
     * it with shutdownNow, which interrupts a running task.
     */
    public final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();
    public final MultiFormatReader qrReader = new MultiFormatReader();
    public SurfaceView previewView;
    public Camera camera;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; openCamera needs it because the
     * preview display must exist first.
     */
    public boolean surfaceReady;
    /**
     * Set when a frame is queued for decoding; while true, onPreviewFrame drops frames and
     * openCamera does not arm the callback.
     */
    public boolean frameBusy;
    /**
     * While true, openCamera and onPreviewFrame both do nothing.
     */
    public boolean released;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reader looks for QR codes only, tries harder at some cost in speed, and decodes text
        // as UTF-8.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        qrReader.setHints(hints);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        previewView = new SurfaceView(this);
        previewView.getHolder().addCallback(this);
        root.addView(previewView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FrameLayout draws children in the order they are added, so the overlay lands on top of
        // the preview.
        root.addView(new ScanOverlayView(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView back = createLabel(getString(R.string.navigation_back), 17f);
        back.setGravity(Gravity.CENTER);
        back.setBackgroundColor(0x99000000);
        back.setOnClickListener(new ActionClickListener(this, 4));
        // An 88x48 dp back button in the top-start corner, inset 20 dp on each side it touches.
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(toPx(88), toPx(48), Gravity.TOP | Gravity.START);
        backParams.setMargins(toPx(20), toPx(20), 0, 0);
        root.addView(back, backParams);
        TextView prompt = createLabel(getString(R.string.boxplayer_account_scan_device_login_prompt), 18f);
        prompt.setGravity(Gravity.CENTER);
        prompt.setBackgroundColor(0x99000000);
        FrameLayout.LayoutParams promptParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toPx(64), Gravity.BOTTOM);
        promptParams.setMargins(toPx(24), 0, toPx(24), toPx(28));
        root.addView(prompt, promptParams);
        setContentView(root);
        // Runtime permission exists only from Android M; below that the manifest grant is enough.
        // After a grant, the camera is opened from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first launch the surface is usually not ready yet, so this returns early and
        // surfaceCreated opens the camera. After a pause the surface may still exist, and this
        // call reopens the camera.
        openCamera();
    }

    @Override
    public void onPause() {
        // Released before super.onPause so the camera is free for other apps while this one is
        // paused.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        releaseCamera();
        // Runs after the camera is released, so no new frames can queue more work.
        decodeExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera();
    }

    /**
     * Size changes are ignored; the preview size is chosen once in openCamera.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera cannot preview without a surface, so it is freed here.
        surfaceReady = false;
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (data == null || frameCamera == null || frameBusy || released) {
            return;
        }
        Camera.Size size;
        try {
            // getParameters can throw on a camera in a bad state. In that case a retry task is
            // posted 150 ms later instead of decoding this frame.
            size = frameCamera.getParameters().getPreviewSize();
        } catch (Throwable error) {
            mainHandler.postDelayed(new RetryPreviewTask(this, 0), 150);
            return;
        }
        // Set on the main thread before the hand-off, so frames delivered during the decode are
        // dropped by the guard above.
        frameBusy = true;
        decodeExecutor.execute(new FrameDecodeTask(this, data, size, 2));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_PERMISSION_REQUEST) {
            return;
        }
        // An empty result, as from a cancelled request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            showPermissionMessage();
        }
    }

    public void openCamera() {
        if (!surfaceReady || camera != null || released) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Takes the first back-facing camera. With no back camera it falls back to camera 0,
            // and with no cameras at all it calls Camera.open(). Camera.open() returns null when
            // there is no back-facing camera, and the catch below handles what follows.
            int backCamera = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backCamera = i;
                    break;
                }
            }
            if (backCamera < 0 && Camera.getNumberOfCameras() > 0) {
                backCamera = 0;
            }
            camera = backCamera >= 0 ? Camera.open(backCamera) : Camera.open();
            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            Camera.Size target = null;
            if (sizes != null && !sizes.isEmpty()) {
                target = sizes.get(0);
                for (Camera.Size candidate : sizes) {
                    // Keeps the largest preview area that does not exceed 1920x1080; the long
                    // casts keep the products from overflowing. For example, with 640x480,
                    // 1920x1080 and 3840x2160, the choice moves from 640x480 to 1920x1080
                    // (2,073,600 pixels), and 3840x2160 is skipped as too large.
                    if ((long) candidate.width * candidate.height <= 1920L * 1080L && (long) candidate.width * candidate.height > (long) target.width * target.height) {
                        target = candidate;
                    }
                }
            }
            if (target != null) {
                params.setPreviewSize(target.width, target.height);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            // Continuous-picture focus is used only when the camera lists it.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(params);
            // backCamera is -1 only when no camera was found, so Math.max passes camera 0 to the
            // orientation lookup.
            camera.setDisplayOrientation(displayOrientation(Math.max(0, backCamera)));
            camera.setPreviewDisplay(previewView.getHolder());
            camera.startPreview();
            // A one-shot callback delivers a single frame; each further frame needs the callback
            // set again.
            if (!frameBusy && !released) {
                try {
                    camera.setOneShotPreviewCallback(BoxPlayerQrScannerActivity.this);
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable error) {
            // Any failure, whether from permission or from the hardware, drops the half-open
            // camera and lays the permission message over the screen.
            releaseCamera();
            showPermissionMessage();
        }
    }

    /**
     * Turns the display rotation into the preview rotation. For a back camera mounted at 90
     * degrees, rotation 0 gives (90 - 0 + 360) % 360 = 90 and rotation 90 gives 0. Front cameras
     * take the mirrored branch: orientation 270 at rotation 0 gives (360 - 270) % 360 = 90.
     */
    private int displayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        if (rotation == Surface.ROTATION_90) {
            degrees = 90;
        } else if (rotation == Surface.ROTATION_180) {
            degrees = 180;
        } else if (rotation == Surface.ROTATION_270) {
            degrees = 270;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void releaseCamera() {
        // The field is cleared first, so openCamera may open a camera again and a repeat call
        // returns at once. Each step has its own try, so a failure in one step does not skip
        // release.
        Camera releasing = camera;
        camera = null;
        if (releasing == null) {
            return;
        }
        try {
            releasing.setPreviewCallback(null);
        } catch (Throwable ignored) {
        }
        try {
            releasing.stopPreview();
        } catch (Throwable ignored) {
        }
        try {
            releasing.release();
        } catch (Throwable ignored) {
        }
    }

    public void showPermissionMessage() {
        TextView view = createLabel(getString(R.string.boxplayer_account_camera_permission_required), 18f);
        view.setGravity(Gravity.CENTER);
        // addContentView layers the message over the existing layout; each call adds another
        // label.
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public TextView createLabel(String text, float sp) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(0xFFFFFFFF);
        return view;
    }

    public int toPx(int dp) {
        // Converts dp to pixels and rounds; for example, 88 dp at density 2.0 gives 176 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final class ScanOverlayView extends android.view.View {
        public final Paint maskPaint = new Paint();
        public final Paint framePaint = new Paint();

        public ScanOverlayView(Activity context) {
            super(context);
            maskPaint.setColor(0x66000000);
            framePaint.setColor(0xFF2ECC71);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(toPx(4));
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The square is 56% of the shorter side. On a 1080x1920 view the side is 604.8, giving
            // left 237.6 and top 657.6. The four rectangles below cover the top and bottom bands
            // at full width and the strips to the left and right of the frame, leaving the square
            // itself undimmed.
            float side = Math.min(getWidth(), getHeight()) * 0.56f;
            RectF frame = new RectF((getWidth() - side) / 2f, (getHeight() - side) / 2f, (getWidth() + side) / 2f, (getHeight() + side) / 2f);
            canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
            // Green outline with 18 dp rounded corners over the undimmed square.
            canvas.drawRoundRect(frame, toPx(18), toPx(18), framePaint);
        }
    }
}
