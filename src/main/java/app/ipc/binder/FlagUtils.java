package app.ipc.binder;

import android.os.Build;

public final class FlagUtils {

    /**
     * The value is 67108864 on SDK 23 and up, and 0 below, so OR-ing it in changes nothing there.
     */
    public static final int translucentNavFlag = Build.VERSION.SDK_INT >= 23 ? 67108864 : 0;
}
