package com.common.code.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * The short buzz the story views give when a dragged item snaps to a guide line.
 */
public final class VibrateUtil {

    private VibrateUtil() {
    }

    private static Vibrator getVibrator() {
        Context context = AppInitUtil.getContext();
        return context == null ? null : (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void vibrate(long milliseconds) {
        Vibrator vibrator = getVibrator();
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    public static void cancel() {
        Vibrator vibrator = getVibrator();
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
