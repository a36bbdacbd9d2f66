/*
 * Plain stand-in for the Google Mobile Ads SDK's AdListener (ads are an outside service that is
 * not rebuilt here). Every callback is a no-op for the app's subclasses to override.
 */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
