/*
 * Resizes a bitmap to an exact width and height with separate horizontal and vertical scale
 * factors applied through a filtered matrix, so the aspect ratio is not kept.
 */
package com.bramerel.blur;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapScaler {
    public static Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        // Non-positive targets become 1, which keeps both ratios above zero.
        if (targetWidth <= 0) targetWidth = 1;
        if (targetHeight <= 0) targetHeight = 1;
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        float widthRatio = (float) targetWidth / originalWidth;
        float heightRatio = (float) targetHeight / originalHeight;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(widthRatio, heightRatio);
        return Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, scaleMatrix, true);
    }
}
