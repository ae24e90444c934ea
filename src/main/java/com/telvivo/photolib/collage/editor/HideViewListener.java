/*
 * Animator listener that sets a panel to GONE once its animation ends, so the panel stays drawn
 * while it animates and then stops taking layout space and touches.
 */
package com.telvivo.photolib.collage.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideViewListener extends AnimatorListenerAdapter {
    final MaterialFragment fragment;
    final View panel;

    HideViewListener(MaterialFragment fragment, View panel) {
        this.fragment = fragment;
        this.panel = panel;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        panel.setVisibility(View.GONE);
    }
}
