// Stand-in for the Google Mobile Ads SDK, which the registry does not serve.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Called when a shown ad is closed. The stand-in never shows one. */
    public void onAdClosed() {
    }
}
