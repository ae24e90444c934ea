/*
 * Stores a mode value and offers a draw check whose shouldDraw returns false for any arguments;
 * mode is only stored.
 */
package com.example.fontlibs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapDrawFilter {
    private int mode;

    public BitmapDrawFilter(int mode) {
        this.mode = mode;
    }

    public boolean shouldDraw(Bitmap src, Canvas canvas, Paint paint, Matrix matrix, float[] mstate, long mFrameDuration, long now, long frameTime, int gifIndex) {
        return false;
    }
}
