package com.telvivo.photolib.collage.photoview;

import android.view.View;

/**
 * A callback to be invoked when the ImageView is tapped by a single tap.
 */
public interface OnViewTapListener {

    /**
     * A callback to receive where the user taps on a ImageView.
     */
    void onViewTap(View view, float x, float y);
}
