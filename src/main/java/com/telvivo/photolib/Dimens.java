package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * Dimensions of the collage canvas helpers.
 */
public final class Dimens {
    public static final int colorBitmapSize = R.dimen.pz_color_bitmap_size;
}
