/*
 * Plane helpers on float[2] points: the bearing from one point to another in degrees within [0,
 * 360), and their straight-line distance.
 */
package com.base.common.shapeview;

public class GeometryUtil {

    public static double angleBetween(float[] a, float[] b) {
        float x = b[0] - a[0];
        float y = b[1] - a[1];
        if (x == 0 && y == 0) {
            return 0.0;
        }
        // atan2 takes x first, so angles run from the +y axis toward +x: from (0,0) to (1,0) gives
        // 90.
        double angle = Math.toDegrees(Math.atan2(x, y));
        if (angle < 0) {
            angle = angle % -360 + 360;
        } else {
            angle = angle % 360;
        }
        return angle;
    }

    public static float distance(float[] a, float[] b) {
        return (float) Math.sqrt(Math.pow(a[0] - b[0], 2) + Math.pow(a[1] - b[1], 2));
    }
}
