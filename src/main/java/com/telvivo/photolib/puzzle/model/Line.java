package com.telvivo.photolib.puzzle.model;

import android.graphics.PointF;

/**
 * A straight edge of a puzzle layout from a to b, in view pixels.
 */
public class Line {
    public final PointF a;
    public final PointF b;

    public Line(float ax, float ay, float bx, float by) {
        a = new PointF(ax, ay);
        b = new PointF(bx, by);
    }
}
