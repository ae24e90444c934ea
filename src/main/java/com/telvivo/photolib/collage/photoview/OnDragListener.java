/*
 * Callback that receives a drag as horizontal and vertical deltas.
 */
package com.telvivo.photolib.collage.photoview;

public interface OnDragListener {
    public void onDrag(float dx, float dy);
}
