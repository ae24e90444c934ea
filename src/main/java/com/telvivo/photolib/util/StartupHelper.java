package com.telvivo.photolib.util;

import android.app.Activity;

/**
 * Plain stand-in for the start of the outside services (ads, analytics) that the first screen
 * starts; none of them is part of this build, so starting them does nothing.
 */
public class StartupHelper {

    public static void init(Activity activity) {
    }
}
