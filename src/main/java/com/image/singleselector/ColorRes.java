package com.image.singleselector;

/**
 * 颜色资源
 */
public final class ColorRes {
    /**
     * 高亮颜色，一般用于图标被选中时显示的颜色
     */
    public static final int highlightColor = 2131099673;
    /**
     * 状态栏颜色
     */
    public static final int statusBarColor = 2131099725;
}
