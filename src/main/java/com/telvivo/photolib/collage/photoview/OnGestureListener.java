/*
 * Receives drag deltas and pinch scale factors with a focus point, as TouchGestureDetector
 * delivers them.
 */
package com.telvivo.photolib.collage.photoview;

interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onScale(float scaleFactor, float focusX, float focusY);
}
