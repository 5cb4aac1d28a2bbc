package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's banner, which is not served here: a plain view where the banner
 * goes. No ad is fetched, so the listener is never told of a failure.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * The listener is dropped, where the real banner keeps it.
     */
    public void setAdListener(AdListener adListener) {
    }
}
