/*
 * Shows a QR code and a text address for the push page served by PushServer, plus a button handled
 * by PushFromDeviceClickListener. The QR side is fixed at 360 dp in TV mode; on touch it follows
 * screen width less 48 dp, clamped between 220 and 320 dp. The chosen size is stored in qrSize and
 * used for both the view and the encoded bitmap, so the image is drawn without scaling.
 */
package com.github.tvbox.osc.ui.common.activity;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.base.ViewBuilders;
import androidx.base.PushServer;
import androidx.base.ViewLayoutTask;
import androidx.base.ThemeUtils;
import androidx.base.PushFromDeviceClickListener;
import androidx.base.QrCodes;

import com.boxplayer.R;
import com.github.tvbox.osc.base.BaseActivity;
import com.github.tvbox.osc.ui.common.WidgetFactory;

public class PushActivity extends BaseActivity {
    public static final int initialValue = 0;

    public ImageView qrCodeView;
    public TextView addressView;
    /**
     * Pixel side of the square QR view and its bitmap, set once in init.
     */
    public int qrSize;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_push;
    }

    @Override
    public final void init() {
        qrCodeView = findViewById(R.id.ivQRCode);
        addressView = findViewById(R.id.tvAddress);
        TextView localButton = findViewById(R.id.pushLocal);
        View root = findViewById(R.id.rootLayout);

        int qrWidth;
        if (ThemeUtils.isTvMode(this)) {
            root.setBackgroundColor(ThemeUtils.backgroundColor(this));
            addressView.setTextColor(ThemeUtils.getTextColor(this));
            localButton.setTextColor(ThemeUtils.getTextColor(this));
            localButton.setFocusable(true);
            localButton.setFocusableInTouchMode(true);
            localButton.setBackgroundResource(R.drawable.shape_user_focus);

            // Example: at density 2.0 this is 720 px.
            qrWidth = Math.round(360 * getResources().getDisplayMetrics().density);
            ViewGroup.LayoutParams layoutParams = qrCodeView.getLayoutParams();
            layoutParams.width = qrWidth;
            layoutParams.height = qrWidth;
            qrCodeView.setLayoutParams(layoutParams);

            localButton.post(new ViewLayoutTask(localButton, 5));
        } else {
            root.setBackgroundColor(ThemeUtils.backgroundColor(this));
            addressView.setTextColor(ThemeUtils.getTextColor(this));
            localButton.setTextColor(ThemeUtils.getTextColor(this));
            localButton.setFocusable(false);
            localButton.setFocusableInTouchMode(false);

            GradientDrawable bg = new GradientDrawable();
            bg.setColor(ThemeUtils.getSurfaceColor(this));
            bg.setCornerRadius(WidgetFactory.dpToPx(this, 16));
            localButton.setBackground(bg);

            // Example at density 2.0: 1080 px wide gives 984, capped to 640; 400 px wide gives
            // 304, raised to 440.
            int maxQrSize = getResources().getDisplayMetrics().widthPixels - WidgetFactory.dpToPx(this, 48);
            qrWidth = Math.min(WidgetFactory.dpToPx(this, 320), Math.max(WidgetFactory.dpToPx(this, 220), maxQrSize));
            ViewGroup.LayoutParams layoutParams = qrCodeView.getLayoutParams();
            layoutParams.width = qrWidth;
            layoutParams.height = qrWidth;
            qrCodeView.setLayoutParams(layoutParams);
        }

        qrSize = qrWidth;

        // The QR encodes the push.html page on the same address shown as text.
        String address = PushServer.get().address(false);
        addressView.setText(getString(R.string.push_access_address, address));
        qrCodeView.setImageBitmap(QrCodes.encode(ViewBuilders.pageAddress(address, "push.html"), qrSize, qrSize, 4));

        localButton.setOnClickListener(new PushFromDeviceClickListener(this));
    }
}
