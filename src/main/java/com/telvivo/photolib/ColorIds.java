package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * Colour ids of the photolib screens.
 */
public final class ColorIds {
    // crop screens (CropImageActivity, BackgroupCropImageActivity)
    public static final int crop_selected_color = R.color.crop_selected_color;
    public static final int status_bar_color = R.color.status_bar_color;
}
