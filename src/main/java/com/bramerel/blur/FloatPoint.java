/*
 * A mutable pair of float coordinates that set updates in place.
 */
package com.bramerel.blur;

public class FloatPoint {
    public float x;
    public float y;

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
