/*
 * Callback that is handed an ImageView through onImageViewUpdate.
 */
package com.telvivo.photolib.collage.photoview;

import android.widget.ImageView;

public interface OnImageViewListener {
    void onImageViewUpdate(ImageView imageView);
}
