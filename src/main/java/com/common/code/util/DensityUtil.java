/*
 * Converts between dp and pixels with the system display density, rounding to the nearest pixel;
 * the other names all call dpToPx.
 */
package com.common.code.util;

import android.content.res.Resources;

/**
 * dp / px conversions with the screen's density, rounded to whole pixels.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dpToPx(float dp) {
        // At density 2.75, 10 dp gives 27.5, rounded to 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int toPixels(float dp) {
        return dpToPx(dp);
    }

    public static int pxToDp(float px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }
}
