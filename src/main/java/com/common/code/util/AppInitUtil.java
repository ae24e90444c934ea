package com.common.code.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

/**
 * Holds the application for the static helpers of this package (toasts, screen and density
 * figures, file dirs). init is called once the user has accepted the terms (SplashActivity), and
 * on later launches by the application itself. Before that getApp falls back to the process's
 * current application.
 */
public final class AppInitUtil {

    private static Application app;

    private AppInitUtil() {
    }

    public static void init(Application application) {
        if (application != null) {
            app = application;
        }
    }

    @SuppressLint("PrivateApi")
    public static Application getApp() {
        if (app == null) {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                app = (Application) activityThread.getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return app;
    }

    static Context getContext() {
        return getApp();
    }
}
