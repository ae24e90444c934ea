/*
 * Exposes a gesture controller to callers that only need access to it.
 */
package com.zenvonia.gesture.views.animation;

import com.alexvasilkov.gestures.GestureController;

public interface ControllerProvider {
    GestureController getController();
}
