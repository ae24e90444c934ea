package com.image.singleselector.util;

/**
 * State of the collage editor's panel drag handle: the last raw Y of the finger, the change since
 * then, and whether a drag has started (only then may a short panel grow).
 */
public class GlobalData {
    public static float lastTouchY;
    public static float touchDeltaY;
    public static boolean dragEnabled = false;
}
