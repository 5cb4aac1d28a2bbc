package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener, which is not served here.
 */
public abstract class AdListener {
    /**
     * Only this callback exists here; the real AdListener has more.
     */
    public void onAdFailedToLoad(int errorCode) {
    }
}
