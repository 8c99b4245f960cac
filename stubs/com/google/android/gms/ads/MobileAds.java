/*
 * Stand-in for com.google.android.gms:play-services-ads (MobileAds). Ads are a service that is not
 * rebuilt here: initialising starts nothing; the request configuration is only kept.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
