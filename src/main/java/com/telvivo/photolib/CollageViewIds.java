package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * View ids of a layer row (layout item_layer), as the frame designer's layer list reads them.
 * The row is the same one ItemThumbnailAdapter binds through ViewIds.
 */
public final class CollageViewIds {
    public static final int itemContainer = R.id.O5;
    public static final int itemContent = R.id.j6;
    public static final int itemButton = R.id.g6;
    public static final int itemText = R.id.l6;
    public static final int itemImage = R.id.i6;
    public static final int enableIcon = R.id.h6;
    public static final int enabledBadge = R.id.k6;
}
