package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * Layout ids of the photolib screens.
 */
public final class LayoutIds {
    // payment screens (NewPayActivity, ResourcesPayActivity, PrimeDetailActivity)
    public static final int activity_resources_pay = R.layout.activity_resources_pay;
    public static final int item_pay_resource = R.layout.item_pay_resource;

    // Collage editor (PuzzleActivity and its canvas views)
    public static final int thumbnailItem = R.layout.pz_thumbnail_item;
}
