package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * Drawables of the collage editor.
 */
public final class Drawables {
    public static final int defaultPhoto = R.drawable.pz_default_photo;
}
