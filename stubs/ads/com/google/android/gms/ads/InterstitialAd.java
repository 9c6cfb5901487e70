/*
 * Stand-in for the ad service's full-screen ad, which is not rebuilt here. No ad can be had, so
 * every load ends in onAdFailedToLoad, posted to the main thread so that it comes after the
 * caller's own code (which sets the listener after loadAd); nothing is ever loaded or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Every load fails here; the real class requests an ad and calls onAdLoaded when one arrives.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(3); // no fill
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
