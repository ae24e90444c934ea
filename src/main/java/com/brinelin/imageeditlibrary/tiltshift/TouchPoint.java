/*
 * Mutable x/y float pair used for centers, anchors and pointer positions.
 */
package com.brinelin.imageeditlibrary.tiltshift;

public class TouchPoint {
    public float x;
    public float y;

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
