package com.telvivo.photolib;

/**
 * Resource ids of the collage screens, each pointing at its R field. Parts append their members in
 * their own block.
 */
public final class ColorIds {

    private ColorIds() {
    }

    // Resources of the collage panels (collage-panels).
    public static final int SELECTED = R.color.SELECTED;
    public static final int accent = R.color.accent;
    public static final int activeColor = R.color.activeColor;
    public static final int highlight = R.color.highlight;
    public static final int inactiveColor = R.color.inactiveColor;
    public static final int selectedColor = R.color.selectedColor;
    public static final int shapeBorderColor = R.color.shapeBorderColor;
}
