package com.brinelin.imageeditlibrary.editimage.utils;

/** A change made in the crop tool that still waits to be committed when the tool closes. */
public class EditStateUtils {
    private static boolean pending; // nothing in the app marks a change pending yet

    public static boolean isPending() {
        return pending;
    }

    /** Takes the pending change as done. */
    public static void commit() {
        pending = false;
    }
}
