package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * Dimension ids of the photolib screens.
 */
public final class PhotoLibDimens {
    // frame editor tags (SyveLorActivity)
    public static final int tagTextSize = R.dimen.story_tag_text_size;
}
