// Stand-in for the ad SDK's com.da.config.AdBean (one loaded ad); the stand-in never makes one.
package com.da.config;

public class AdBean {
    private AdBeanListener listener;

    public void setAdBeanListener(AdBeanListener listener) {
        this.listener = listener;
    }
}
