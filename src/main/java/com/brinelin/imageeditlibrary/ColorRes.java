package com.brinelin.imageeditlibrary;

/** Colours of the tool screens. */
public final class ColorRes {
    public static final int accent = R.color.accent;
    public static final int accentVariant = R.color.accent_variant;
    public static final int icon_normal = R.color.icon_normal;
    public static final int icon_selected_a = R.color.icon_selected_a;
    public static final int icon_selected_l = R.color.icon_selected_l;
    public static final int selected_default = R.color.selected_default;
    public static final int selected_tint = R.color.selected_tint;
    public static final int selected_tint_alt = R.color.selected_tint_alt;
    public static final int selected_variant_a = R.color.selected_variant_a;
    public static final int selected_variant_l = R.color.selected_variant_l;
    public static final int statusBarColor = R.color.status_bar_color;
    public static final int status_bar = R.color.status_bar;
    public static final int status_bar_color = R.color.status_bar_color;
    public static final int tab_text = R.color.tab_text;
    public static final int tab_text_selected = R.color.tab_text_selected;
}
