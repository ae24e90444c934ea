package com.bramerel.collage.photo.grid;

import poster.maker.art.design.R;

/**
 * Attribute arrays read by the custom views of the home screens.
 */
public class AttrIdTable {

    // Index 0 is the icon height and index 1 the icon width (MyRadioButton).
    public static final int[] attrIdsGroup85 = R.styleable.MyRadioButton;
}
