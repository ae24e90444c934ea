package com.brinelin.imageeditlibrary;

/** Colours of the tool screens. */
public final class ColorRes {
    public static final int accent_default = R.color.accent_default;
    public static final int accent_variant_g = R.color.accent_variant_g;
    public static final int accent_variant_l = R.color.accent_variant_l;
    public static final int accent_variant_q = R.color.accent_variant_q;
    public static final int bottom_bar_background = R.color.bottom_bar_background;
    public static final int icon_active = R.color.icon_active;
    public static final int icon_active_alt = R.color.icon_active_alt;
    public static final int icon_disabled = R.color.icon_disabled;
    public static final int icon_inactive = R.color.icon_inactive;
    public static final int normal = R.color.tb_normal;
    public static final int repair = R.color.tb_repair;
    public static final int tab_inactive = R.color.tab_inactive;
    public static final int tool_selected = R.color.tool_selected;
    public static final int tool_unselected = R.color.tool_unselected;
    public static final int toolbar_background = R.color.toolbar_background;
}
