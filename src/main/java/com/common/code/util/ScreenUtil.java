/*
 * Reads screen sizes in pixels from the system display metrics, and the full display height from
 * the window manager's default display.
 */
package com.common.code.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen size in pixels. Width and height are the app window's (without the navigation bar);
 * getRealScreenHeight is the whole display's.
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * On a 1080 by 2160 screen this gives 2160 in either orientation, and getMinSide gives 1080.
     */
    public static int getMaxSide() {
        return Math.max(getScreenWidth(), getScreenHeight());
    }

    public static int getMinSide() {
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    public static int getRealScreenHeight() {
        Context context = AppInitUtil.getContext();
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a context or window manager, it falls back to the metrics height, which may
        // leave out the navigation bar.
        if (wm == null) {
            return getScreenHeight();
        }
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point.y;
    }
}
