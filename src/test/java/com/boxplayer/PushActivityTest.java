/*
 * Checks the push screen in Robolectric. The screen must show the push server's address. It must
 * draw a QR code of that address's push page, sized exactly to its image view. Its local button
 * must open the page in a browser on this device. The QR code is checked by decoding the drawn
 * bitmap with ZXing and comparing the decoded text.
 */
package com.boxplayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.base.PushServer;

import com.github.tvbox.osc.ui.common.activity.PushActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {
    @Test
    public void showsServerAddressAndItsPageAsQrAndPushesFromThisDevice() throws Exception {
        PushActivity push = Robolectric.setupActivity(PushActivity.class);
        String address = PushServer.get().address(false);
        // The address must be an http URL with a numeric host, on the server's listening port,
        // ending in a slash so that push.html can be appended.
        assertTrue(address, address.matches("http://[\\d.]+:" + PushServer.get().getListeningPort() + "/"));
        assertEquals(push.getString(R.string.push_access_address, address),
                ((TextView) push.findViewById(R.id.tvAddress)).getText().toString());

        ImageView qr = push.findViewById(R.id.ivQRCode);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The bitmap is checked to be drawn at the image view's exact layout width and height.
        assertEquals(qr.getLayoutParams().width, bitmap.getWidth());
        assertEquals(qr.getLayoutParams().height, bitmap.getHeight());
        // Pixels are read row by row into one ARGB int array, the form RGBLuminanceSource takes;
        // HybridBinarizer then turns them into black and white for QRCodeReader.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals(address + "push.html",
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

        // The button opens the same page in this device's browser, to push from here.
        push.findViewById(R.id.pushLocal).performClick();
        Intent opened = shadowOf(push).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The page opened here is built from address(true), unlike the address(false) shown on
        // screen and encoded in the QR code.
        assertEquals(PushServer.get().address(true) + "push.html", opened.getDataString());
    }
}
