/*
 * Sets the watched view to GONE when its animation ends, so a panel that has slid out no longer
 * takes layout space or receives touches.
 */
package com.telvivo.photolib.collage.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideOnEndListener extends AnimatorListenerAdapter {

    final View target;
    final MaterialListFragment fragment;

    HideOnEndListener(MaterialListFragment fragment, View view) {
        this.fragment = fragment;
        this.target = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        this.target.setVisibility(View.GONE);
    }
}
