package com.zenvonia.gesture.views.animation;

import com.zenvonia.gesture.GestureController;

/**
 * Lets callers reach the GestureController held by the implementer.
 */
public interface ControllerProvider {
    GestureController getController();
}
