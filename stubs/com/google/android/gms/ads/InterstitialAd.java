// Stand-in for the Google Mobile Ads SDK, which the registry does not serve: no ad is ever loaded,
// so isLoaded() is false and the app's action behind the interstitial runs at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /**
     * Ignores the listener, so onAdClosed is never called here.
     */
    public void setAdListener(AdListener listener) {
    }
}
