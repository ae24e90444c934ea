/*
 * Moves and resizes a RectF in place: rotateRect swings its center around a pivot without turning
 * the rectangle, and scaleRect grows or shrinks it about its center.
 */
package com.telvivo.photolib.util;

import android.graphics.RectF;

public class RectFUtils {

    public static void rotateRect(RectF rect, float px, float py, float degree) {
        final float cx = rect.centerX();
        final float cy = rect.centerY();
        float sin = (float) Math.sin(Math.toRadians(degree));
        float cos = (float) Math.cos(Math.toRadians(degree));
        float dx = cx - px;
        float dy = cy - py;
        // A center at (10,0) rotated 90 degrees about (0,0) lands at (0,10), so the rect is offset
        // by (-10,10).
        rect.offset(px + dx * cos - dy * sin - cx, py + dy * cos + dx * sin - cy);
    }

    public static void scaleRect(RectF rect, float scale) {
        final float w = rect.width();
        final float h = rect.height();
        // Width 100 at scale 2 gives 50 added on each side, for 200; a scale below 1 shrinks it.
        float offset_x = (w * scale - w) / 2;
        float offset_y = (h * scale - h) / 2;
        rect.left -= offset_x;
        rect.top -= offset_y;
        rect.right += offset_x;
        rect.bottom += offset_y;
    }

}
