// Stand-in for the ad SDK's com.da.config.AdManagerHelper, which no registry serves: no ad is
// ever loaded, so getAd answers null, nothing is shown and requests to refresh do nothing.
package com.da.config;

import android.app.Activity;
import android.content.Context;

public class AdManagerHelper {
    private static final AdManagerHelper INSTANCE = new AdManagerHelper();

    public static AdManagerHelper getInstance(Context context) {
        return INSTANCE;
    }

    public AdBean getAd(Context context, String type, boolean loaded) {
        return null;
    }

    public void showCPAd(AdBean adBean, Activity activity, Object parent) {
    }

    public void showReward(Activity activity, AdBeanListener listener) {
    }

    public void updateAd(Context context) {
    }

    public void updateAd(Context context, String type) {
    }
}
