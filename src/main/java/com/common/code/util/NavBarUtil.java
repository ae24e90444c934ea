package com.common.code.util;

import android.content.res.Resources;

import app.picker.util.DisplayUtils;

/**
 * Navigation bar figures for PuzzleActivity's panels.
 */
public final class NavBarUtil {

    private NavBarUtil() {
    }

    public static boolean hasNavBar() {
        return DisplayUtils.hasNavigationBar(AppInitUtil.getContext());
    }

    /** The bar's height, or 0 when the screen shows none. */
    public static int getNavBarHeight() {
        if (!hasNavBar()) {
            return 0;
        }
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
