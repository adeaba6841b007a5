/*
 * Turns text into a QR code bitmap. ZXing's QRCodeWriter builds a module matrix for the requested
 * size, and each matrix cell becomes one opaque ARGB pixel.
 */
package androidx.base;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

/**
 * QR code bitmaps.
 */
public final class QrCodes {

    /** A black-on-white QR code of the text, width by height pixels, with a quiet zone of margin modules. */
    public static Bitmap encode(String text, int width, int height, int margin) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height,
                    Collections.singletonMap(EncodeHintType.MARGIN, margin));
        } catch (WriterException e) {
            // An encoding failure, such as text too long for a QR code, becomes an unchecked
            // IllegalArgumentException, so callers need no checked catch.
            throw new IllegalArgumentException(e);
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The array is filled row by row: pixel (x, y) goes to index y * width + x, which
                // is the order createBitmap reads. For example, x 3, y 2 at width 100 is index
                // 203.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
