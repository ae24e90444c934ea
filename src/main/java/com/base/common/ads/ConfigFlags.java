package com.base.common.ads;

import android.util.Log;

/**
 * Debug switches of the shared code. logMessage writes to the log only while LOG_ENABLED is set.
 */
public class ConfigFlags {

    private static final boolean LOG_ENABLED = true;

    public static void logMessage(String tag, String message) {
        if (LOG_ENABLED) {
            Log.d(tag, message);
        }
    }
}
