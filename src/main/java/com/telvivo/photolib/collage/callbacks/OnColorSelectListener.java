/*
 * Callback contract passing a view id with a colour code string.
 */
package com.telvivo.photolib.collage.callbacks;

public interface OnColorSelectListener {
    void onColorSelected(int viewId, String colorCode);
}
