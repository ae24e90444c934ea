/*
 * Encodes text with zxing's MultiFormatWriter into a bit matrix, then copies it into an ARGB
 * bitmap, black where a module is set and white elsewhere. encodeQr asks for a square of one size,
 * and encodeBarcode uses Code 128 with its own width and height. Encoding errors reach the caller
 * as WriterException.
 */
package com.elder.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a QR code or a Code 128 barcode (zxing), black on white.
 */
public final class QrCodeEncoder {

    private QrCodeEncoder() {
    }

    public static Bitmap encodeQr(String content, int size) throws WriterException {
        return encode(content, BarcodeFormat.QR_CODE, size, size);
    }

    public static Bitmap encodeBarcode(String content, int width, int height) throws WriterException {
        return encode(content, BarcodeFormat.CODE_128, width, height);
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII text be encoded. The quiet zone around the code is set to one
        // module.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
        // The size is read back from the matrix because zxing may return a larger matrix than
        // requested when the code needs more modules.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are stored row by row, so column 3 of row 2 in a 10-wide matrix lands at
                // index 23.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A stride of w matches the row-by-row layout of the pixel array.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
