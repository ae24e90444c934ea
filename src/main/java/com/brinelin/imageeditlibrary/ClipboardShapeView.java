/*
 * Collects the view ids of the clipboard shape screen as constants copied from R.id. Each maps to
 * an id with the clip_shape_ prefix, so the screen can find its views through one class.
 */
package com.brinelin.imageeditlibrary;

/** View ids of the clipboard shape screen (ClipboardShapeActivity), declared in its layout. */
public final class ClipboardShapeView {
    public static final int applyButton = R.id.clip_shape_apply_button;
    public static final int closeButton = R.id.clip_shape_close_button;
    public static final int imageView = R.id.clip_shape_image_view;
    public static final int itemLayout = R.id.clip_shape_item_layout;
    public static final int itemView = R.id.clip_shape_item_view;
    public static final int loadingView = R.id.clip_shape_loading_view;
    public static final int recyclerView = R.id.clip_shape_recycler_view;
    public static final int saveButton = R.id.clip_shape_save_button;
    public static final int shapeItemContainer = R.id.clip_shape_shape_item_container;
    public static final int shapeItemThumb = R.id.clip_shape_shape_item_thumb;
    public static final int touchLayer = R.id.clip_shape_touch_layer;
}
