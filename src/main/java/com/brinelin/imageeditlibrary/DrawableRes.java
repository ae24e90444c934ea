package com.brinelin.imageeditlibrary;

/**
 * Drawables of the editor screens, each the R field of its name.
 */
public final class DrawableRes {
    // photo editor
    public static final int ic_compare = R.drawable.ic_compare;
    public static final int ic_compare_pressed = R.drawable.ic_compare_pressed;
}
