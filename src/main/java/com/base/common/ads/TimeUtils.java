package com.base.common.ads;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps how long the last resource download took, in milliseconds.
 */
public class TimeUtils {

    public static void saveDownloadDuration(Context context, long duration) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("download_duration", duration).apply();
    }
}
