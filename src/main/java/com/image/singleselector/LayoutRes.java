/*
 * Holds layout ids from the app's R class, in two naming styles: camel case, and upper case with a
 * LAYOUT_ prefix.
 */
package com.image.singleselector;

import poster.maker.art.design.R;

/**
 * 布局资源
 */
public final class LayoutRes {
    public static final int activityImageProduction = R.layout.activity_image_production;
    public static final int image_item = R.layout.production_image_item;
    public static final int time_item = R.layout.production_time_item;
    public static final int folder_item = R.layout.production_folder_item;
    public static final int preview_item = R.layout.production_preview_item;
    public static final int activityVideo = R.layout.activity_production_video;
    /**
     * The video info dialog shares its layout with the photo info dialog.
     */
    public static final int dialogVideoInfo = R.layout.production_media_info;
    public static final int imPicView = R.layout.activity_pic_view;

    public static final int LAYOUT_SHOW_PRODUCTION_LAYOUT = R.layout.show_production_layout;
    /**
     * Same id as dialogVideoInfo, so inflating either gives the same view tree, and an edit to
     * that layout changes both dialogs.
     */
    public static final int LAYOUT_IMAGE_INFO_LAYOUT = R.layout.production_media_info;
    public static final int LAYOUT_RATE_DIALOG_LAYOUT = R.layout.production_rate_dialog;
}
