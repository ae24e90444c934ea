/*
 * Two drag orientations for a divider, each holding a normal and a pressed drawable resource id.
 */
package com.telvivo.photolib.FreePath.Json;

import com.telvivo.photolib.ResourceIds;

public enum Direction {
    UP_DOWN(ResourceIds.directionIcon,  ResourceIds.directionIcon),
    LEFT_RIGHT(ResourceIds.directionIcon,  ResourceIds.directionIcon);

    int drawableResId;
    int pressedResId;

    Direction(int draw,  int pressed) {
        drawableResId = draw;
        pressedResId = pressed;
    }
}
