package com.zenvonia.gesture.views.animation;

import com.zenvonia.gesture.animation.PositionAnimator;

/**
 * Gives callers access to the implementer's PositionAnimator instance.
 */
public interface PositionAnimatorHost {
    PositionAnimator getPositionAnimator();
}
