package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * Drawable ids of the photolib screens.
 */
public final class DrawableIds {
    // payment screens (NewPayActivity, ResourcesPayActivity, PrimeDetailActivity)
    public static final int option_selected_bg = R.drawable.pay_plan_selected_bg;
    public static final int ic_option_checked = R.drawable.pay_plan_checked;
    public static final int ic_option_unchecked = R.drawable.pay_plan_unchecked;
    public static final int bottomIcon = R.drawable.pz_bottom_icon;
    public static final int primaryIcon = R.drawable.pz_primary_icon;
    // frame designer (DesignSyveLorActivity)
    public static final int layerItemDragBackground = R.drawable.bg_layer_dragging;
}
