package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * View ids of a layer row of the frame designer (CollageItemAdapter, layout story_item_layer).
 */
public final class CollageViewIds {
    public static final int itemContainer = R.id.layerItemContent;
    public static final int itemContent = R.id.story_layer_content;
    public static final int itemText = R.id.story_layer_text;
    public static final int itemImage = R.id.story_layer_image;
    public static final int itemButton = R.id.layerItemLock;
    public static final int enableIcon = R.id.story_layer_enable_icon;
    public static final int enabledBadge = R.id.story_layer_enabled_badge;
}
