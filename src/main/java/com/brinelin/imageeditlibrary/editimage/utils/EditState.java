package com.brinelin.imageeditlibrary.editimage.utils;

/** Whether the photo stands turned by a quarter (90 or 270 degrees) in the current edit. */
public class EditState {
    private static boolean active; // nothing in the app sets it yet

    public static boolean isActive() {
        return active;
    }
}
