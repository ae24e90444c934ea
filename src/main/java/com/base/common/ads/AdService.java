package com.base.common.ads;

import android.app.Activity;

/**
 * Stand-in for the rewarded/interstitial ad service of the editor. No ad network is part of this
 * build: load() finds no ad, so the listener is never told one is ready and show() shows nothing.
 */
public class AdService {

    public interface AdListener {
        void onAdReady(String count);
    }

    private AdListener listener;

    private AdService() {
    }

    public static AdService getInstance(Activity activity) {
        return new AdService();
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
    }

    public void show(Activity activity, String count) {
    }

    public void destroy() {
        listener = null;
    }
}
