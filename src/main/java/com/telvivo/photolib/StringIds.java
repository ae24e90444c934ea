package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * String ids of the photolib screens.
 */
public final class StringIds {
    // payment screens (NewPayActivity, ResourcesPayActivity, PrimeDetailActivity)
    public static final int alreadyPurchased = R.string.alreadyPurchased;
    public static final int termsLinkText = R.string.termsLinkText;
    public static final int termsFullText = R.string.termsFullText;

    // crop screens
    public static final int crop_error = R.string.crop_error;
}
