/*
 * Stand-in for com.google.android.gms:play-services-ads (AdRequest). Ads are a service that is
 * not rebuilt here: a request carries nothing and AdView loads nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
