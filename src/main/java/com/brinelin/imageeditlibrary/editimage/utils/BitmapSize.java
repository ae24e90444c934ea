package com.brinelin.imageeditlibrary.editimage.utils;

/**
 * Full-resolution size of the photo being edited (upright, from the file's header), scaled along
 * with each crop so saving can offer the real size.
 */
public class BitmapSize {
    public static int width;
    public static int height;

    public static boolean hasSize() {
        return width > 0 && height > 0;
    }

    /** Swaps width and height, for a photo turned by a quarter while the edit state is active. */
    public static void adjust() {
        int w = width;
        width = height;
        height = w;
    }

    /** Forgets the size when the editor closes, so the next photo reads its own. */
    public static void clear() {
        width = 0;
        height = 0;
    }
}
