package com.brinelin.imageeditlibrary;

// Layout resource ids
public final class EditResourceIds {
    /**
     * Layout ids as static final int constants. Java inlines these into calling code at compile
     * time, so after changing a value every class that uses it must be recompiled. The order of
     * declarations has no effect.
     */
    public static final int layout_7f0d003d = 2131558461;
    public static final int layout_7f0d00e2 = 2131558626;
    public static final int layout_7f0d003e = 2131558462;
    public static final int layout_7f0d00e3 = 2131558627;
    public static final int layout_7f0d003f = 2131558463;
    public static final int layout_7f0d00e4 = 2131558628;
    public static final int layout_7f0d0040 = 2131558464;
    public static final int layout_7f0d00e5 = 2131558629;
    public static final int layout_7f0d0041 = 2131558465;
    public static final int layout_7f0d00e6 = 2131558630;
    public static final int layout_7f0d0042 = 2131558466;
    public static final int layout_7f0d00e7 = 2131558631;
    public static final int layout_7f0d0049 = 2131558473;
    public static final int layout_7f0d00fe = 2131558654;
    public static final int layout_7f0d004a = 2131558474;
    public static final int layout_7f0d00ff = 2131558655;
    public static final int layout_7f0d004b = 2131558475;
    public static final int layout_7f0d0100 = 2131558656;
    public static final int layout_7f0d004c = 2131558476;
    public static final int layout_7f0d0102 = 2131558658;
    public static final int layout_7f0d004d = 2131558477;
    public static final int layout_7f0d0103 = 2131558659;
    public static final int layout_7f0d0055 = 2131558485;
    public static final int layout_7f0d0104 = 2131558660;
    public static final int layout_7f0d0058 = 2131558488;
    public static final int layout_7f0d0105 = 2131558661;
    public static final int layout_7f0d0059 = 2131558489;
    public static final int layout_7f0d0106 = 2131558662;
    public static final int layout_7f0d005d = 2131558493;
    public static final int layout_7f0d0108 = 2131558664;
    public static final int layout_7f0d005e = 2131558494;
    public static final int layout_7f0d010a = 2131558666;
    public static final int layout_7f0d005f = 2131558495;
    public static final int layout_7f0d010b = 2131558667;
    public static final int layout_7f0d008a = 2131558538;
    public static final int layout_7f0d010d = 2131558669;
    public static final int layout_7f0d008f = 2131558543;
    public static final int layout_7f0d010e = 2131558670;
    public static final int layout_7f0d0090 = 2131558544;
    public static final int layout_7f0d010f = 2131558671;
    public static final int layout_7f0d0091 = 2131558545;
    public static final int layout_7f0d0110 = 2131558672;
    public static final int layout_7f0d0092 = 2131558546;
    public static final int layout_7f0d0111 = 2131558673;
    public static final int layout_7f0d0093 = 2131558547;
    public static final int layout_7f0d0113 = 2131558675;
    public static final int layout_7f0d0096 = 2131558550;
    public static final int layout_7f0d0114 = 2131558676;
    public static final int layout_7f0d00aa = 2131558570;
    public static final int layout_7f0d0115 = 2131558677;
    public static final int layout_7f0d00ac = 2131558572;
    public static final int layout_7f0d0151 = 2131558737;
    public static final int layout_7f0d001c = 2131558428;
    public static final int layout_7f0d00ad = 2131558573;
    public static final int layout_7f0d0152 = 2131558738;
    public static final int layout_7f0d001d = 2131558429;
    public static final int layout_7f0d00ae = 2131558574;
    public static final int layout_7f0d0153 = 2131558739;
    public static final int layout_7f0d001e = 2131558430;
    public static final int layout_7f0d00b2 = 2131558578;
    public static final int layout_7f0d0154 = 2131558740;
    public static final int layout_7f0d001f = 2131558431;
    public static final int layout_7f0d00b4 = 2131558580;
    /**
     * RecyclingTransitionView inflates this layout, and its lookups expect the two image view ids
     * from ViewIds inside it.
     */
    public static final int layout_recycling_transition = 2131558752;
    public static final int layout_7f0d0020 = 2131558432;
    public static final int layout_7f0d00b8 = 2131558584;
    public static final int layout_7f0d0161 = 2131558753;
    public static final int layout_7f0d0022 = 2131558434;
    public static final int layout_7f0d00b9 = 2131558585;
    public static final int layout_7f0d0162 = 2131558754;
    public static final int layout_7f0d0023 = 2131558435;
    public static final int layout_7f0d00ba = 2131558586;
    public static final int layout_7f0d0163 = 2131558755;
    public static final int layout_7f0d0025 = 2131558437;
    public static final int layout_7f0d00bb = 2131558587;
    public static final int layout_7f0d0164 = 2131558756;
    public static final int layout_7f0d0026 = 2131558438;
    public static final int layout_7f0d00bc = 2131558588;
    public static final int layout_7f0d0186 = 2131558790;
    public static final int layout_7f0d0027 = 2131558439;
    public static final int layout_7f0d00c2 = 2131558594;
    public static final int layout_7f0d018c = 2131558796;
    public static final int layout_7f0d0028 = 2131558440;
    public static final int layout_7f0d00c3 = 2131558595;
    public static final int layout_7f0d0194 = 2131558804;
    public static final int layout_7f0d0029 = 2131558441;
    public static final int layout_7f0d00c4 = 2131558596;
    public static final int layout_7f0d01a2 = 2131558818;
    public static final int layout_7f0d002a = 2131558442;
    public static final int layout_7f0d00c5 = 2131558597;
    public static final int layout_7f0d01a3 = 2131558819;
    public static final int layout_7f0d002d = 2131558445;
    public static final int layout_7f0d00c6 = 2131558598;
    public static final int layout_7f0d01a7 = 2131558823;
    public static final int layout_7f0d002e = 2131558446;
    public static final int layout_7f0d00c8 = 2131558600;
    public static final int layout_7f0d01a8 = 2131558824;
    public static final int layout_7f0d002f = 2131558447;
    public static final int layout_7f0d00cb = 2131558603;
    public static final int layout_7f0d01a9 = 2131558825;
    public static final int layout_7f0d0031 = 2131558449;
    public static final int layout_7f0d00cd = 2131558605;
    public static final int layout_7f0d01aa = 2131558826;
    public static final int layout_7f0d0032 = 2131558450;
    public static final int layout_7f0d00ce = 2131558606;
    public static final int layout_7f0d01ab = 2131558827;
    public static final int layout_7f0d0033 = 2131558451;
    public static final int layout_7f0d00d0 = 2131558608;
    public static final int layout_7f0d01ac = 2131558828;
    public static final int layout_7f0d0034 = 2131558452;
    public static final int layout_7f0d00d1 = 2131558609;
    public static final int layout_7f0d01ad = 2131558829;
    public static final int layout_7f0d0035 = 2131558453;
    public static final int layout_7f0d00d3 = 2131558611;
    public static final int layout_7f0d01ae = 2131558830;
    public static final int layout_7f0d0036 = 2131558454;
    public static final int layout_7f0d00d4 = 2131558612;
    public static final int layout_7f0d01af = 2131558831;
    public static final int layout_7f0d0037 = 2131558455;
    public static final int layout_7f0d00d5 = 2131558613;
    public static final int layout_7f0d01b0 = 2131558832;
    public static final int layout_7f0d0038 = 2131558456;
    public static final int layout_7f0d00d6 = 2131558614;
    public static final int layout_7f0d0039 = 2131558457;
    public static final int layout_7f0d00d7 = 2131558615;
    public static final int layout_7f0d003c = 2131558460;
    public static final int layout_7f0d00da = 2131558618;
    /**
     * Layouts of the tool screens, by name. The channel variants show the same views and share
     * their screen's layout.
     */
    public static final int activity_adjust_photo = R.layout.activity_adjust_photo;
    public static final int activity_adjust_photo_variant_c = R.layout.activity_adjust_photo;
    public static final int activity_adjust_photo_variant_d = R.layout.activity_adjust_photo;
    public static final int activity_adjust_photo_variant_l = R.layout.activity_adjust_photo;
    public static final int activity_filter_shop = R.layout.activity_filter_shop;
    public static final int activity_filter_shop_dark = R.layout.activity_filter_shop_dark;
    public static final int filterShopHeader = R.layout.filterShopHeader;
    public static final int filterShopItem = R.layout.filterShopItem;
    public static final int downloadDialog = R.layout.downloadDialog;
    public static final int rateDefaultLayout = R.layout.rateDefaultLayout;
    public static final int rateProductLayout = R.layout.rateProductLayout;
    public static final int rateCameraLayout = R.layout.rateCameraLayout;
    public static final int primeRateProductLayout = R.layout.primeRateProductLayout;
    public static final int primeRateCameraLayout = R.layout.primeRateCameraLayout;
    public static final int primeRateDefaultLayout = R.layout.primeRateDefaultLayout;
    // photo editor layouts
    public static final int rewardDialog = R.layout.rewardDialog;
    public static final int primeUnlockDialog = R.layout.primeUnlockDialog;
    public static final int messageDialog = R.layout.messageDialog;
    public static final int activity_mapping = R.layout.activity_mapping;
    public static final int activity_mapping_variant_d = R.layout.activity_mapping;
    public static final int activity_mapping_variant_g = R.layout.activity_mapping;
    public static final int activity_mapping_variant_l = R.layout.activity_mapping;
    public static final int activity_mapping_variant_q = R.layout.activity_mapping;
    public static final int color_item = R.layout.doodle_color_item;
    public static final int image_item = R.layout.image_item;
    public static final int activity_effect = R.layout.activity_effect;
    public static final int activity_effect_alt = R.layout.activity_effect;
    public static final int effect_list_item = R.layout.effect_list_item;
    public static final int filter_list_item = R.layout.filter_list_item;
    public static final int effectStoreLayout = R.layout.effect_store;
    public static final int effectStoreDarkLayout = R.layout.effect_store;
    public static final int effectItemLayout = R.layout.effect_store_item;
    public static final int downloadDialogLayout = R.layout.effect_download_dialog;
    public static final int activity_cutout_edit = R.layout.activity_cutout_edit;
    public static final int activity_cutout_edit_variant_l = R.layout.activity_cutout_edit;
    public static final int dialog_cutout_help = R.layout.dialog_cutout_help;
    public static final int magnifierPopup = R.layout.cutout_magnifier_popup;
    public static final int fontColorItem = R.layout.fontColorItem;
    public static final int layout_color_item = R.layout.layout_color_item;
    public static final int layout_image_item = R.layout.layout_image_item;
    public static final int fontStyleItem = R.layout.fontStyleItem;
    public static final int fontListItem = R.layout.fontListItem;
    public static final int fontLoadingDialog = R.layout.fontLoadingDialog;
}
