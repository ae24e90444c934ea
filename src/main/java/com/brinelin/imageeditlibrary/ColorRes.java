package com.brinelin.imageeditlibrary;

/**
 * Colours of the editor screens, each the R field of its name. Each part adds its members in its
 * own block.
 */
public final class ColorRes {
    // photo editor
    public static final int accent_color = R.color.accent_color;
    public static final int accent_color_variant_a = R.color.accent_color_variant_a;
    public static final int accent_color_variant_l = R.color.accent_color_variant_l;
    public static final int centerLineColor = R.color.centerLineColor;
    public static final int colorSelectedDark = R.color.colorSelectedDark;
    public static final int colorSelectedLight = R.color.colorSelectedLight;
    public static final int colorUnselected = R.color.colorUnselected;
    public static final int defaultBackground = R.color.defaultBackground;
    public static final int filter_shop_background = R.color.filter_shop_background;
    public static final int iconNeutral = R.color.iconNeutral;
    public static final int iconTintNormal = R.color.iconTintNormal;
    public static final int iconTintSelected = R.color.iconTintSelected;
    public static final int itemTextNormal = R.color.itemTextNormal;
    public static final int itemTextSelected = R.color.itemTextSelected;
    public static final int pageBackground = R.color.pageBackground;
    public static final int page_background = R.color.page_background;
    public static final int page_item_background = R.color.page_item_background;
    public static final int searchIconTint = R.color.searchIconTint;
    public static final int textAccent = R.color.textAccent;
    public static final int textAccentFallback = R.color.textAccentFallback;
    public static final int textNormal = R.color.textNormal;
    public static final int textPrimary = R.color.textPrimary;
    public static final int textSelected = R.color.textSelected;
    public static final int tintVariantB = R.color.tintVariantB;
    public static final int tintVariantE = R.color.tintVariantE;
    public static final int tintVariantF = R.color.tintVariantF;
    public static final int tintVariantH = R.color.tintVariantH;
    public static final int tintVariantI = R.color.tintVariantI;
    public static final int tintVariantJ = R.color.tintVariantJ;
    public static final int tintVariantL = R.color.tintVariantL;
    public static final int tintVariantM = R.color.tintVariantM;
    public static final int tintVariantN = R.color.tintVariantN;
    public static final int tintVariantP = R.color.tintVariantP;
    public static final int toolTextNormal = R.color.toolTextNormal;
    public static final int toolTextSelected = R.color.toolTextSelected;
}
