/*
 * Base activity that loads an interstitial ad and shows it as soon as loading finishes. initAd
 * builds the ad with a unit id from Build and a request carrying country, language and app id
 * extras, and only the types admob and dfp load anything. The ad listener passes each event to one
 * of the public on methods, each of which closes any progress dialog; all except the failure
 * callback set the static adShown flag.
 */
package com.vallenix.artist.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.vallenix.artist.managers.BillingManager;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.model.Artist;
import com.vallenix.artist.model.billing.Build;
import com.vallenix.artist.views.MyProgressDialog;

import java.util.ArrayList;

public class InterstitialAdActivity extends FragmentActivity {
    private final static String TAG = "IntertitialAdActivity";

    /**
     * Null until initAd runs with a supported type.
     */
    private InterstitialAd interstitial;


    /**
     * Static, so it is shared across all instances; it turns true as soon as an ad loads, not only
     * once one is on screen, and nothing here sets it back to false.
     */
    public static boolean adShown = false;
    ArrayList<String> adsType ;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initAd(String type) {
        Log.e("IntertitialAdActivity.initAd", "" + type);
        if (PlayerActivity.getInstance() != null) {
            PlayerActivity.getInstance();
        }
        // The comparison ignores case, so "AdMob" or "DFP" also load; any other value leaves
        // interstitial as it was.
        if ("admob".equalsIgnoreCase(type)
                || "dfp".equalsIgnoreCase(type)) {
            // Create an interstitial ad.
            interstitial = new InterstitialAd(this);

            // Set ad unit ID.
            interstitial.setAdUnitId(Build.getInstance().getA14());
            Log.d(TAG, "IntertitialAdActivity.initAd interstitial=" + interstitial);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    InterstitialAdActivity.this.onDismissScreen();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    InterstitialAdActivity.this.onFailedToReceiveAd(i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    InterstitialAdActivity.this.onLeaveApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    InterstitialAdActivity.this.onReceiveAd();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    InterstitialAdActivity.this.onPresentScreen();
                }
            });

            // Create ad request.
            AdRequest adRequest =createRequest();
            Log.d(TAG, "IntertitialAdActivity.initAd adRequest=" + adRequest);
            // A load that throws is only logged, so no listener callback follows.
            try {
                // Begin loading your interstitial.
                interstitial.loadAd(adRequest);
                Log.d(TAG,"interstitialAd.loadAd done");

            } catch (Exception e1) {
                Log.d(TAG, "interstitialAd.loadAd e" + e1);
            }
        }
    }

    void showAd(String type, String id) {
        MyProgressDialog.cancelProgressDialog();

        try {
            // Only a fully loaded ad is shown; if initAd never created one, the
            // NullPointerException is caught and logged.
            if ((interstitial.isLoaded())) {
                interstitial.show();
            } else {
                Log.e("interstitialAd.show", "Not ready");
            }
        } catch (Exception e) {
            Log.e("interstitialAd.show", "Exception:" + e);
        }

    }

    public void onDismissScreen() {
        adShown = true;
        MyProgressDialog.cancelProgressDialog();

        Log.e("Admob", "onDismissScreen");


    }

    /**
     * A failed load leaves adShown as it was and shows nothing.
     */
    public void onFailedToReceiveAd(int errorCode) {
        MyProgressDialog.cancelProgressDialog();

        String data = "onFailedToReceiveAd (" + errorCode + ")";
        Log.e("Admob", data);

    }

    public void onLeaveApplication() {
        adShown = true;
        MyProgressDialog.cancelProgressDialog();

        Log.d("Admob", "onLeaveApplication");
    }

    public void onPresentScreen() {
        adShown = true;
        MyProgressDialog.cancelProgressDialog();

        Log.d("Admob", "onPresentScreen");
    }

    public void onReceiveAd() {
        adShown = true;

        MyProgressDialog.cancelProgressDialog();
        Log.d("Admob", "onReceiveAd");
        // Every successful load is shown right away, with no further call needed.
        showAd("admob", null);
    }

    /**
     * Creates and returns ad request.
     */
    private AdRequest createRequest() {

        Bundle bundle = new Bundle();
        // These values travel with the request as AdMob network extras; the app id is always read
        // from the English Artist instance.
        bundle.putString("country", BillingManager.getInstance().getCountryCode());
        bundle.putString("lang", DataManager.getInstance().getLanguage());
        bundle.putString(
                "app_id", Artist.getInstance("en").getAppId());

        AdRequest.Builder builder = new AdRequest.Builder();
        return builder.addNetworkExtras(new AdMobExtras(bundle)).build();
    }

}
