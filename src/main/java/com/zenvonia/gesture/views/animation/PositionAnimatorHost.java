/*
 * Exposes a view position animator to callers that only need access to it.
 */
package com.zenvonia.gesture.views.animation;

import com.alexvasilkov.gestures.animation.ViewPositionAnimator;

public interface PositionAnimatorHost {
    ViewPositionAnimator getPositionAnimator();
}
