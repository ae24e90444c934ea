package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * Dimensions of the collage canvas views.
 */
public final class DimenIds {
    public static final int border_stroke_width = R.dimen.pz_border_stroke_width;
    // frame designer (DesignSyveLorActivity)
    public static final int textSizeDefault = R.dimen.story_text_size_default;
}
