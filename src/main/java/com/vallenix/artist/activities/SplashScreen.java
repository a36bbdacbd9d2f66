package com.vallenix.artist.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.managers.BillingManager;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.managers.DownloadManager;
import com.vallenix.artist.model.Artist;
import com.vallenix.artist.model.billing.Build;
import com.vallenix.artist.utils.MemoryManager;

import fm.elissa.R;

import java.io.File;
import java.util.Locale;

/**
 * Entry screen. After a short delay it initialises the singletons, reads the language and then
 * loads an interstitial. The main screen is opened after the ad is dismissed, after it fails to
 * load, or when it cannot be shown.
 */
public class SplashScreen extends Activity implements DataManager.DataLoadCallback {

    private final static String TAG = "SplashScreen";

    private static final int SPLASHTIME = 100;
    AlertDialog autheRequiredDialog;
    private String lang;

    /**
     * Called when activity is first created. This is where you should do all of your normal static
     * set up: create views, bind data to lists, and so on. This method is passed a Bundle object
     * containing the activity's previous state, if that state was captured. Always followed by
     * onStart().
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.d(TAG + ",quitted", "onCreate" + YalaApplication.quitted);
        setContentView(R.layout.splash_screen);
        {


            // The 100 ms delay lets the splash layout draw before the heavier setup runs on the
            // main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // set the context
                    YalaApplication.getInstance().setContext(getApplicationContext());

                    //set the images width according to the diaplay width


                    if (getWindowManager().getDefaultDisplay().getWidth() > 310) {
                        DownloadManager.largeImage = true;
                    }
                    //read the saved language, defaulting to the device locale

                    SharedPreferences settings = getSharedPreferences("MyPreferences",
                            Context.MODE_PRIVATE);
                    Locale locale = Locale.getDefault();

                    // The saved language wins over the device language. lang must be set before
                    // any path reaches startNLTabActivity, because new Locale(null) throws.
                    lang = settings.getString("ApplicationLanguage", locale.getLanguage());

                    // Always requests the "dfp" type. The type is only logged.
                    initAd("dfp");
                }
            }, SPLASHTIME);

        }

    }

    private void deleteDirectory(File file) {
        if (file.exists() == false)
            return;
        File files[] = file.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, which would throw here.
        // Only files are deleted; emptied subdirectories and the root are kept.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                deleteDirectory(files[i]);
            } else {
                files[i].delete();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void updateGadget() {
    }

    /**
     * Called just before the activity becomes visible to the user. Followed by onResume() if the
     * activity invoked by the user, or onStop() if the activity is being hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Called just before the activity stops being visible to the user. Followed either by
     * onRestart() if the activity is being re-displayed to the user, or by onDestroy() if this
     * activity is finishing and will be destroyed.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Called before your activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            RelativeLayout view = (RelativeLayout) findViewById(R.id.widget48);
            if (view != null) {
                MemoryManager.unbindViewReferences(view);

                MemoryManager.unbindReferences(this, view);
            }

        } catch (Exception e) {

        }
        try {
            System.gc();
        } catch (Throwable e) {

        }
    }


    @Override
    public void dataLoaded(Object dataLoaded) {
        Log.d(TAG, "dataLoaded");

        // Both the success and error data callbacks go straight to the main screen.
        startNLTabActivity();
    }

    @Override
    public void dataLoadingError(int httpResult) {
        Log.d(TAG, "dataLoadingError");

        startNLTabActivity();
    }

    private boolean isStartedFromWebPage() {
        try {
            Uri data = getIntent().getData();
            // Throws when the intent has no data. The catch turns that into false.
            String scheme = data.getScheme();
            if (scheme == null) {
                return false;
            }
            if ("vallenix".equals(scheme)) {
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }


    @Override
    public void onBackPressed() {
        YalaApplication.cancelNotification(this);
        super.onBackPressed();
        // Kills the whole process after back, so singletons and static state start fresh on the
        // next launch.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(-1);

    }

    private InterstitialAd interstitial;

    void initAd(String type) {
        Log.d(TAG, "initAd:" + type);

        // Create an interstitial ad.
        interstitial = new InterstitialAd(this);

        // Set ad unit ID.
        interstitial.setAdUnitId(Build.getInstance().getA14());
        Log.d("IntertitialAdActivity", "IntertitialAdActivity.initAd interstitial=" + interstitial);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                SplashScreen.this.onDismissScreen();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                SplashScreen.this.onFailedToReceiveAd(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                SplashScreen.this.onLeaveApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                SplashScreen.this.onReceiveAd();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                SplashScreen.this.onPresentScreen();
            }
        });

        // Create ad request.
        AdRequest adRequest = createRequest();
        Log.d(TAG, "IntertitialAdActivity.initAd adRequest=" + adRequest);
        try {
            // Begin loading your interstitial.
            interstitial.loadAd(adRequest);
            Log.d(TAG, "interstitialAd.loadAd done");

        } catch (Exception e1) {
            Log.d(TAG, "interstitialAd.loadAd e" + e1);
            // No listener call will come: the main screen opens as after a failed load.
            startNLTabActivity();
        }
    }

    void showAd() {

        try {
            // Returns once the ad is shown. The main screen then opens from onDismissScreen. Any
            // other outcome, including a null interstitial, opens it at once.
            if ((interstitial.isLoaded())) {
                interstitial.show();
                Log.d("interstitial.show", "done");
                return;
            }
        } catch (Exception e) {
        }
        startNLTabActivity();

    }

    private void startNLTabActivity() {
        // Applies the chosen language to this context and to the process default before
        // MainActivity starts, so MainActivity inflates with that locale.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);
        startActivity(mainIntent);

        // Finishing removes the splash from the back stack, so back from the main screen does not
        // return here.
        finish();
    }

    public void onDismissScreen() {
        Log.d(TAG, "onDismissScreen");
        startNLTabActivity();
    }

    public void onFailedToReceiveAd(int errorCode) {

        String data = "onFailedToReceiveAd (" + errorCode + ")";
        Log.d(TAG, data);
        startNLTabActivity();
    }

    public void onLeaveApplication() {
        // Leaving through the ad does not open the main screen. That happens when the ad closes
        // and onDismissScreen runs.
        Log.d(TAG, "onLeaveApplication");
    }

    public void onPresentScreen() {
        Log.d(TAG, "onPresentScreen");
    }

    public void onReceiveAd() {
        Log.d(TAG, "onReceiveAd");
        showAd();
    }

    /**
     * Creates and returns ad request.
     */
    private AdRequest createRequest() {

        Bundle bundle = new Bundle();
        bundle.putString("country", BillingManager.getInstance().getCountryCode());
        bundle.putString("lang", DataManager.getInstance().getLanguage());
        bundle.putString("app_id", Artist.getInstance("en").getAppId());
        AdRequest.Builder builder = new AdRequest.Builder();
        return builder.addNetworkExtras(new AdMobExtras(bundle)).build();
    }
}
