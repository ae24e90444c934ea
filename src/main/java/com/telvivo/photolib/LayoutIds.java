/*
 * Keeps the layout ids of the payment screens, the collage panels and the frame designer behind
 * named constants, grouped under block comments by the screens that use them. Each field only
 * holds the R layout it names, so a renamed or removed layout file makes the matching line fail to
 * compile.
 */
package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * Layout ids of the photolib screens.
 */
public final class LayoutIds {
    // payment screens (NewPayActivity, ResourcesPayActivity, PrimeDetailActivity)
    public static final int activity_resources_pay = R.layout.activity_resources_pay;
    public static final int item_pay_resource = R.layout.item_pay_resource;
    public static final int thumbnailItem = R.layout.pz_thumbnail_item;

    // Resources of the collage panels (collage-panels).
    public static final int B0 = R.layout.b0;
    /**
     * The fields named by one or two letters carry the name of their layout file unchanged; read
     * the R.layout value, not the field name, before reusing one of them.
     */
    public static final int D = R.layout.d;
    public static final int H0 = R.layout.h0;
    /**
     * The three PHOTO_ constants are upper-case names for the lower-case photo_..._bottom_panel
     * layout files.
     */
    public static final int PHOTO_ALL_BOTTOM_PANEL = R.layout.photo_all_bottom_panel;
    public static final int PHOTO_SELECTION_BOTTOM_PANEL = R.layout.photo_selection_bottom_panel;
    public static final int PHOTO_TOOLBAR_BOTTOM_PANEL = R.layout.photo_toolbar_bottom_panel;
    public static final int Y0 = R.layout.y0;
    public static final int f1 = R.layout.f1;
    public static final int fragment_background_color = R.layout.fragment_background_color;
    public static final int fragment_collage_edit = R.layout.fragment_collage_edit;
    public static final int fragment_collage_menu = R.layout.fragment_collage_menu;
    public static final int fragment_color_grid = R.layout.fragment_color_grid;
    public static final int fragment_color_picker = R.layout.fragment_color_picker;
    public static final int fragment_edit_menu = R.layout.fragment_edit_menu;
    public static final int fragment_sticker_adjust = R.layout.fragment_sticker_adjust;
    public static final int itemColor = R.layout.item_color;
    public static final int itemGradient = R.layout.item_gradient;
    public static final int itemPreview = R.layout.item_preview;
    public static final int s = R.layout.s;
    public static final int v = R.layout.v;
    public static final int x0 = R.layout.x0;
    public static final int z0 = R.layout.z0;
    public static final int itemGalleryImage = R.layout.item_gallery_image;

    // frame designer (DesignSyveLorActivity)
    public static final int dialogSaveOptions = R.layout.story_dialog_save_options;
    /**
     * item_layer is the layer row whose child view ids CollageViewIds lists for the frame
     * designer's layer list.
     */
    public static final int itemLayer = R.layout.item_layer;
}
