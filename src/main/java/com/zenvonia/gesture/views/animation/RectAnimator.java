/*
 * Animates toward a target rectangle, with a float value passed alongside it.
 */
package com.zenvonia.gesture.views.animation;

import android.graphics.RectF;

public interface RectAnimator {
    void animateTo(RectF rectF, float f);
}
