package com.base.common.ads;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the editor activity that is open, weakly, from its onCreate to its onDestroy.
 */
public class ActivityTracker {

    private static WeakReference<Activity> current;

    public static void attach(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public static void detach() {
        current = null;
    }
}
