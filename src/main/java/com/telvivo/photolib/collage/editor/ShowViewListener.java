/*
 * Animator listener that makes the ThumbnailSelectListener's panel VISIBLE as its animation
 * starts, so the slide-in shows from the first frame.
 */
package com.telvivo.photolib.collage.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ShowViewListener extends AnimatorListenerAdapter {
    final ThumbnailSelectListener selectListener;

    ShowViewListener(ThumbnailSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        selectListener.panel.setVisibility(View.VISIBLE);
    }
}
