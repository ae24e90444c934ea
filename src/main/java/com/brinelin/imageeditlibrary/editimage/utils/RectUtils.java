package com.brinelin.imageeditlibrary.editimage.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

/** Rect helpers for the sticker overlay's handles. */
public class RectUtils {
    /** Scales rect about its own centre. */
    public static void scaleRect(RectF rect, float scale) {
        float w = rect.width() * scale / 2f, h = rect.height() * scale / 2f;
        float cx = rect.centerX(), cy = rect.centerY();
        rect.set(cx - w, cy - h, cx + w, cy + h);
    }

    /** Moves rect so its centre turns by degrees about (centerX, centerY); its size stays. */
    public static void rotateRect(RectF rect, float centerX, float centerY, float degrees) {
        float[] p = {rect.centerX(), rect.centerY()};
        Matrix m = new Matrix();
        m.setRotate(degrees, centerX, centerY);
        m.mapPoints(p);
        rect.offset(p[0] - rect.centerX(), p[1] - rect.centerY());
    }
}
