package com.base.common.ads;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up shared by the screens: screen orientation and status bar colour.
 */
public class OrientationHelper {

    /**
     * Asks for the given ActivityInfo screen orientation; -1 leaves it to the system.
     */
    public static void setOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
