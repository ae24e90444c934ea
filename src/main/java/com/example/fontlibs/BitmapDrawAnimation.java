/*
 * A draw filter that paints the source bitmap onto the target canvas through the given matrix and
 * paint.
 */
package com.example.fontlibs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapDrawAnimation extends BitmapDrawFilter {
    public BitmapDrawAnimation(int animate) {
        super(animate);
    }

    @Override
    public boolean shouldDraw(Bitmap src, Canvas dst, Paint paint, Matrix matrix, float[] centerCoord, long currentTime, long startTime, long endTime,int frameIndex) {
        // Timing, center and frame arguments are ignored, so every call draws the same way.
        dst.drawBitmap(src, matrix, paint);
        return false;
    }
}
