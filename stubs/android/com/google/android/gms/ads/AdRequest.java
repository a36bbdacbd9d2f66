/*
 * Plain stand-in for the Google Mobile Ads SDK's AdRequest: it only carries the network extras
 * the app adds.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class AdRequest {

    private final AdMobExtras extras;

    private AdRequest(AdMobExtras extras) {
        this.extras = extras;
    }

    @Override
    public String toString() {
        return "AdRequest" + extras;
    }

    public static class Builder {
        private AdMobExtras extras;

        public Builder addNetworkExtras(AdMobExtras extras) {
            this.extras = extras;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
