/*
 * Plain stand-in for the Google Mobile Ads SDK's AdMobExtras: it holds the extras bundle.
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public class AdMobExtras {

    private final Bundle extras;

    public AdMobExtras(Bundle extras) {
        this.extras = extras;
    }
}
