package com.brinelin.imageeditlibrary;

/**
 * Layouts of the editor screens, each the R field of its name.
 */
public final class LayoutIds {
    // photo editor layouts
    public static final int activity_sticker_store = R.layout.activity_sticker_store;
    public static final int activity_sticker_store1 = R.layout.activity_sticker_store1;
    public static final int item_header = R.layout.item_header;
    public static final int sticker_item_store = R.layout.sticker_item_store;
    // photo editor pages (pe-pages)
    public static final int stickerCategoryItem = R.layout.pe_sticker_category_item;
    public static final int stickerItem = R.layout.pe_sticker_item;
    public static final int deleteStickerDialog = R.layout.pe_delete_sticker_dialog;
}
