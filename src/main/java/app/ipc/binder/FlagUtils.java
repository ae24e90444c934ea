package app.ipc.binder;

import android.os.Build;
import android.view.WindowManager;

public final class FlagUtils {

    /**
     * The value is FLAG_TRANSLUCENT_NAVIGATION on SDK 23 and up, and 0 below, so OR-ing it in changes nothing there.
     */
    public static final int translucentNavFlag = Build.VERSION.SDK_INT >= 23 ? WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION : 0;
}
