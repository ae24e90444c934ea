package com.telvivo.photolib.util;

import android.content.Context;

import com.base.common.ads.BitmapLoader;

/**
 * Whether the device has a connection, for the screens that download templates and Pixabay
 * pictures; the check is BitmapLoader's.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return BitmapLoader.isNetworkAvailable(context);
    }
}
