package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * Layouts of the collage editor.
 */
public final class LayoutIds {
    public static final int thumbnailItem = R.layout.pz_thumbnail_item;
}
