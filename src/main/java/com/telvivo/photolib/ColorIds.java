/*
 * Keeps the colour resource ids of the collage editor, its canvas views and the collage panels
 * behind named constants; each field only holds the R colour it names.
 */
package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * Colours of the collage editor and its canvas views.
 */
public final class ColorIds {
    public static final int accent = R.color.pz_accent;
    public static final int back_icon_color = R.color.pz_back_icon_color;
    public static final int highlight = R.color.pz_highlight;
    public static final int outerFill = R.color.pz_outer_fill;
    public static final int previewBackground = R.color.pz_preview_background;
    public static final int selectedBorder = R.color.pz_selected_border;
    /**
     * status_bar and status_bar_color further down are two different colour resources, as are
     * selectedBorder, selectedColor and SELECTED, so changing one of them leaves the others as
     * they are.
     */
    public static final int status_bar = R.color.pz_status_bar;

    // Resources of the collage panels (collage-panels).
    public static final int SELECTED = R.color.SELECTED;
    public static final int activeColor = R.color.activeColor;
    public static final int inactiveColor = R.color.inactiveColor;
    public static final int selectedColor = R.color.selectedColor;
    public static final int shapeBorderColor = R.color.shapeBorderColor;
    public static final int crop_selected_color = R.color.crop_selected_color;
    public static final int status_bar_color = R.color.status_bar_color;
    public static final int defaultBorder = R.color.defaultBorder;
}
