package com.telvivo.photolib;

import poster.maker.art.design.R;

/**
 * View ids of the photolib screens.
 */
public final class ViewIds {
    // payment screens (NewPayActivity, ResourcesPayActivity, PrimeDetailActivity)
    public static final int closeButton = R.id.closeButton;
    public static final int firstPlanFrame = R.id.firstPlanFrame;
    public static final int firstPlanIcon = R.id.firstPlanIcon;
    public static final int firstPlanLabel = R.id.firstPlanLabel;
    public static final int subPriceText = R.id.subPriceText;
    public static final int firstPlanCheck = R.id.firstPlanCheck;
    public static final int secondPlanFrame = R.id.secondPlanFrame;
    public static final int secondPlanIcon = R.id.secondPlanIcon;
    public static final int secondPlanLabel = R.id.secondPlanLabel;
    public static final int payPriceText = R.id.payPriceText;
    public static final int secondPlanCheck = R.id.secondPlanCheck;
    public static final int subscribeButton = R.id.subscribeButton;
    public static final int payButton = R.id.payButton;
    public static final int termsText = R.id.termsText;
    public static final int bannerRecycler = R.id.bannerRecycler;
    public static final int loadingView = R.id.loadingView;
    public static final int bannerImage = R.id.bannerImage;
    public static final int back_button = R.id.back_button;
    public static final int one_time_option = R.id.one_time_option;
    public static final int one_time_check = R.id.one_time_check;
    public static final int one_time_title = R.id.one_time_title;
    public static final int subs_price_text = R.id.subs_price_text;
    public static final int one_time_checked = R.id.one_time_checked;
    public static final int subs_option = R.id.subs_option;
    public static final int subs_check = R.id.subs_check;
    public static final int subs_title = R.id.subs_title;
    public static final int one_time_price_text = R.id.one_time_price_text;
    public static final int subs_checked = R.id.subs_checked;
    public static final int one_time_buy_button = R.id.one_time_buy_button;
    public static final int subs_buy_button = R.id.subs_buy_button;
    public static final int link_text = R.id.link_text;
    public static final int resource_list = R.id.resource_list;
    public static final int loading_view = R.id.loading_view;
    public static final int thumbnail_frame = R.id.thumbnail_frame;
    public static final int thumbnail_image = R.id.thumbnail_image;
    public static final int webView = R.id.webView;

    // crop screen (CropImageActivity)
    public static final int close_button = R.id.close_button;
    public static final int crop_container = R.id.crop_container;
    public static final int touch_image_view = R.id.touch_image_view;
    public static final int crop_view = R.id.crop_view;
    public static final int cancel_button = R.id.cancel_button;
    public static final int confirm_button = R.id.confirm_button;
    public static final int free_ratio_button = R.id.free_ratio_button;
    public static final int free_ratio_icon = R.id.free_ratio_icon;
    public static final int free_ratio_label = R.id.free_ratio_label;
    public static final int square_ratio_button = R.id.square_ratio_button;
    public static final int square_ratio_icon = R.id.square_ratio_icon;
    public static final int square_ratio_label = R.id.square_ratio_label;
    public static final int ratio_4_5_button = R.id.ratio_4_5_button;
    public static final int ratio_4_5_icon = R.id.ratio_4_5_icon;
    public static final int ratio_4_5_label = R.id.ratio_4_5_label;
    public static final int ratio_4_3_button = R.id.ratio_4_3_button;
    public static final int ratio_4_3_icon = R.id.ratio_4_3_icon;
    public static final int ratio_4_3_label = R.id.ratio_4_3_label;
    public static final int ratio_2_1_button = R.id.ratio_2_1_button;
    public static final int ratio_2_1_icon = R.id.ratio_2_1_icon;
    public static final int ratio_2_1_label = R.id.ratio_2_1_label;
    public static final int ratio_2_3_button = R.id.ratio_2_3_button;
    public static final int ratio_2_3_icon = R.id.ratio_2_3_icon;
    public static final int ratio_2_3_label = R.id.ratio_2_3_label;
    public static final int ratio_8_3_button = R.id.ratio_8_3_button;
    public static final int ratio_8_3_icon = R.id.ratio_8_3_icon;
    public static final int ratio_8_3_label = R.id.ratio_8_3_label;
    public static final int ratio_16_9_button = R.id.ratio_16_9_button;
    public static final int ratio_16_9_icon = R.id.ratio_16_9_icon;
    public static final int ratio_16_9_label = R.id.ratio_16_9_label;
    public static final int ratio_9_16_button = R.id.ratio_9_16_button;
    public static final int ratio_9_16_icon = R.id.ratio_9_16_icon;
    public static final int ratio_9_16_label = R.id.ratio_9_16_label;
    public static final int ratio_3_4_button = R.id.ratio_3_4_button;
    public static final int ratio_3_4_icon = R.id.ratio_3_4_icon;
    public static final int ratio_3_4_label = R.id.ratio_3_4_label;
    public static final int ratio_3_2_button = R.id.ratio_3_2_button;
    public static final int ratio_3_2_icon = R.id.ratio_3_2_icon;
    public static final int ratio_3_2_label = R.id.ratio_3_2_label;

    // background crop screen (BackgroupCropImageActivity)
    public static final int imageViewTouch = R.id.imageViewTouch;
    public static final int cropView = R.id.cropView;
    public static final int cropButton = R.id.cropButton;
    public static final int rotateButton = R.id.rotateButton;
    public static final int flipButton = R.id.flipButton;
    public static final int hintText = R.id.hintText;
}
