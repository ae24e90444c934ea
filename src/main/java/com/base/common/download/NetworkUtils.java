/*
 * Reports whether the device has Wi-Fi or mobile data connectivity through a ConnectivityManager
 * that is fetched once and cached. The Wi-Fi and mobile checks read each network type's info.
 * isOffline combines the two checks, and isNetworkAvailable negates it.
 */
package com.base.common.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Fetched from the first context passed in and reused for every later call.
     */
    private static ConnectivityManager connectivityManager;

    public static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * 判断MOBILE网络是否可用
     */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo mMobileNetworkInfo = getConnectivityManager(context)
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A network type counts only if its info exists, it is connected and it is available.
        return mMobileNetworkInfo != null && mMobileNetworkInfo.isConnected()
                && mMobileNetworkInfo.isAvailable();
    }

    public static boolean isOffline(Context context) {

        boolean iswifi;
        iswifi = isWifiConnected(context);
        // Offline only when neither mobile nor Wi-Fi passes its check.
        return !isMobileConnected(context) && !iswifi;
    }

    /**
     * 判断Wifi网络是否可用
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo mWiFiNetworkInfo = getConnectivityManager(context)
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected()
                && mWiFiNetworkInfo.isAvailable();
    }

    /**
     * True when mobile data or Wi-Fi is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return !isOffline(context);
    }
}
