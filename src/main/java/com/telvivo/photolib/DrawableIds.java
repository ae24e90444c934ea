package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * Drawables of the collage editor.
 */
public final class DrawableIds {
    public static final int bottomIcon = R.drawable.pz_bottom_icon;
    public static final int primaryIcon = R.drawable.pz_primary_icon;
}
