/*
 * Shows an interstitial ad through AdManagerHelper unless either ad-free preference flag is set,
 * and asks the helper to update its ads when none is ready. Any Exception or Error is caught and
 * dropped, so failures do not reach the caller.
 */
package com.base.common.ads;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.da.config.AdBean;
import com.da.config.AdBeanListener;
import com.da.config.AdManagerHelper;

public class InterstitialAd {

    public static void showInterstitialAd(Activity context, String tag){
        try{
            // Both 'is_remove_ad' and 'is_prime_month' default to false, so an ad is shown only
            // when neither flag is stored as true.
            boolean isNoAd= PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_remove_ad",false);
            if(!isNoAd){
                isNoAd=PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_prime_month",false);
                if(!isNoAd){
                    AdBean adBean = AdManagerHelper.getInstance(context.getApplicationContext()).getAd(context,"interstitial",true);
                    if (adBean != null) {
                        // The anonymous AdBeanListener overrides nothing and is attached before
                        // showCPAd.
                        adBean.setAdBeanListener(new AdBeanListener(){});
                        AdManagerHelper.getInstance(context.getApplicationContext()).showCPAd(adBean, context, null);
                    } else {
                        // No ad is ready, so updateAd is called instead and nothing is shown on
                        // this call.
                        AdManagerHelper.getInstance(context.getApplicationContext()).updateAd(context);
                    }
                }
            }
        }catch (Exception |Error e){}
    }
}
