// Stand-in for the ad SDK's com.da.config.AdBeanListener: the app subclasses it and overrides
// nothing; no ad events ever arrive.
package com.da.config;

public class AdBeanListener {
}
