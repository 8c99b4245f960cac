/*
 * Stand-in for com.google.android.gms:play-services-ads (AdView). Ads are a service that is not
 * rebuilt here: this plain stand-in is an empty view that shows nothing and loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** No ad is requested or shown. */
    public void loadAd(AdRequest request) {
    }
}
