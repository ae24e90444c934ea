package com.image.singleselector.config;

/**
 * Editor state shared across the collage editor's panels: a custom canvas ratio (width and
 * height), whether the user has confirmed the save terms, and whether a colour is being picked.
 */
public class SelectorConfig {
    public static boolean isCustomRatio = false;
    public static int customWidth;
    public static int customHeight;
    public static boolean hasConfirmed = false;
    public static boolean isPickingColor = false;
}
