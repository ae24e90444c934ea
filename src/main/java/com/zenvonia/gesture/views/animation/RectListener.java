/*
 * Receives a callback with the new rectangle each time it changes.
 */
package com.zenvonia.gesture.views.animation;

import android.graphics.RectF;

public interface RectListener {
    void onRectChanged(RectF rectF);
}
