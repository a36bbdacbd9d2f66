/*
 * Holds process-wide state and exposes it through static methods: a default SharedPreferences
 * store, a main-thread Handler and an event bus, all created in onCreate, so every static helper
 * here needs onCreate to have run first. Activities report their pauses and resumes here, and a
 * resume more than a second after the last pause is passed on to MainActivity as a return to the
 * foreground. setContext gives a Context to the database, data, player and download singletons,
 * each only once. The ongoing playback notification is built on a background Timer half a second
 * after triggerNotification is called, and cancelNotification removes it.
 */
package com.vallenix.artist;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.activities.SplashScreen;
import com.vallenix.artist.managers.DBManager;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.managers.DownloadManager;
import com.vallenix.artist.utils.Constants;
import com.vallenix.artist.utils.IMenuListener;
import com.vallenix.artist.utils.ImageCache;
import com.vallenix.artist.utils.SharedPlayer;
import com.vallenix.artist.utils.SimpleBus;

import fm.elissa.R;

import java.util.Timer;
import java.util.TimerTask;

public class YalaApplication extends Application {

    /**
     * Last non-null track and artist names given to triggerNotification, kept so a later call with
     * null arguments can post the same text again.
     */
    private static String trackName, artistName;

    public static String linkToShare, textToShare;

    public static String ApplicationLocal;

    public static boolean quitted = false;

    public Activity currentActivity;

    /**
     * Wall-clock times in milliseconds of the latest pause and resume; pauseTime stays 0 until the
     * first pause, so the very first resume never counts as a return.
     */
    private static long pauseTime, resumeTime;

    public Activity topActivity;

    public Activity lastActivity;

    public Intent lastActivityIntent;

    /**
     * Set true only after a notification has been posted, and false by cancelNotification.
     */
    private static boolean notificationShown = false;
    // One timer runs the notification updates in the order asked; the pending one is dropped by
    // cancelNotification.
    private static final Timer notificationTimer = new Timer();
    /**
     * Each triggerNotification call overwrites this, so it holds only the most recently scheduled
     * task.
     */
    private static TimerTask pendingNotification;

    private SharedPreferences appPreferences;

    private static Handler handler;

    private static YalaApplication instance;

    private SimpleBus bus;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created on the main thread, so work posted through getHandler runs on the main thread's
        // Looper.
        handler = new Handler();
        instance = this;
        bus = new SimpleBus();
        appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Like the other preference helpers, this reads through the instance set in onCreate; before
     * that, instance is null and the call throws.
     */
    public static int getPrefInt(String key, int defValue) {
        return instance.appPreferences.getInt(key, defValue);
    }

    public static void setPrefInt(String key, int value) {
        // commit writes synchronously, so the value is stored by the time this call returns.
        instance.appPreferences.edit().putInt(key, value).commit();
    }

    public static String getPrefString(String key) {
        return instance.appPreferences.getString(key, null);
    }

    public static void setPrefString(String key, String value) {
        instance.appPreferences.edit().putString(key, value).commit();
    }

    public static void removePrefString(String key) {
        instance.appPreferences.edit().remove(key).commit();
    }

    public static Handler getHandler() {
        if (handler != null) {
            return handler;
        } else
            throw new IllegalStateException("null handler");
    }

    public static void addBusHandler(Object handler) {
        instance.bus.addHandler(handler);
    }

    public static void notifyLocalizationChanged() {
        instance.bus.getInvocator(IMenuListener.class, true).localizationChanged();
    }

    public static void notifyRefresh() {
        instance.bus.getInvocator(IMenuListener.class, true).refresh();
    }

    @Override
    public void onLowMemory() {
        Log.e("YalaApplication", "onLowMemory");
        super.onLowMemory();
    }

    public static void activityResumed(Activity activity) {
        resumeTime = System.currentTimeMillis();
        try {
            // If the application instance is not set yet, the NullPointerException is caught and
            // the resume is still timed.
            instance.currentActivity = activity;
        } catch (Exception e) {
        }

        Log.e("YalaApplication", "activityResumed:" + ((int) (resumeTime - pauseTime)));
        // Quick switches between activities stay under one second and are ignored; e.g. a pause at
        // 10000 ms and a resume at 12500 ms pass 2500 to onForground.
        if ((pauseTime > 0) && (resumeTime - pauseTime) > 1000) {
            Log.e("YalaApplication", "activityPassOnForground");
            // This local hides the static instance field and is checked for null because there may
            // be no MainActivity at this point.
            MainActivity instance = MainActivity.getInstance();
            if (instance != null) {
                instance.onForground(resumeTime - pauseTime);
            }
        }
    }

    public static void activityPaused(Activity activity) {
        pauseTime = System.currentTimeMillis();
        try {
            instance.lastActivity = activity;
            instance.lastActivityIntent = activity.getIntent();
        } catch (Exception e) {
        }
        Log.e("YalaApplication", "activityPaused");
    }


    /**
     * Does not stop the process: it starts the home screen, which only sends the app to the
     * background.
     */
    public void endApplication(Activity av) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        av.startActivity(intent);
    }

    public static void configureMediaPlayer(Activity av) {
        // While this activity is in front, the hardware volume keys adjust the music stream.
        av.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.e("YalaApplication", "onTerminate");
    }

    public static YalaApplication getInstance() {
        return instance;
    }

    public void setContext(Context ctx) {

        // Each singleton gets the context only if it has none yet, so calling this again, as
        // SplashScreen does on each start, changes nothing already set.
        if (DBManager.getContext() == null) {
            try {
                // Database setup, opening and login restore share one try; a failure is swallowed
                // so the singletons below still receive the context.
                DBManager.getInstance().initWithContext(ctx);
                SharedPreferences settings = ctx.getSharedPreferences("MyPreferences",
                        Context.MODE_PRIVATE);
                DBManager.getInstance().open();
                // The login comes from the MyPreferences file, not the default preferences used by
                // getPrefString, and is empty if never saved.
                DBManager.getInstance().setMyLogin(settings.getString("MyLogin", ""));
            } catch (Exception e) {
            }
        }
        if (DataManager.getInstance().getContext() == null) {
            DataManager.getInstance().setContext(ctx);
        }
        if (SharedPlayer.getInstance().getContext() == null) {
            SharedPlayer.getInstance().setContext(ctx);
        }
        if (DownloadManager.getInstance().getCtx() == null) {
            DownloadManager.getInstance().setCtx(ctx);
        }
    }

    public static void triggerNotification(final Context context, final String trackName,
                                           final String artistName) {

        // All calls share one Timer thread, so two quick calls post in the order made.
        TimerTask t = new TimerTask() {

            @Override
            public void run() {
                try {
                    // The class prefix is needed because the parameters hide the static fields of
                    // the same names; a null argument keeps the name stored by an earlier call.
                    if (trackName != null) {
                        YalaApplication.trackName = trackName;
                    }
                    if (artistName != null) {
                        YalaApplication.artistName = artistName;
                    }
                    NotificationCompat.Builder mBuilder;
                    // Until both names have been set at least once, the generic app-name text is
                    // shown instead.
                    if (YalaApplication.trackName != null && YalaApplication.artistName != null) {
                        mBuilder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.icon_notification)
                                .setContentTitle(YalaApplication.trackName)
                                .setContentText(YalaApplication.artistName);
                        // Artwork is tried in order: stored bytes keyed by the album id, then the
                        // medium, thumb and large album photos from ImageCache, then the app icon;
                        // if a lookup throws, the notification is still posted, only without a
                        // large icon.
                        try {
                            byte[] b = DBManager.getInstance().getImageByUrl(
                                    SharedPlayer.getInstance().getPlayedTrack().getAlbumId());
                            Bitmap bmp = null;
                            if (b != null) {
                                bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
                            }
                            if (bmp == null) {
                                bmp = ImageCache.getInstance().getImageByUrl(context,
                                        SharedPlayer.getInstance().getPlayedTrack()
                                                .getMediumAlbumPhoto());
                                if (bmp == null) {
                                    bmp = ImageCache.getInstance().getImageByUrl(
                                            context,
                                            SharedPlayer.getInstance().getPlayedTrack()
                                                    .getThumbAlbumPhoto());
                                }
                                if (bmp == null) {
                                    bmp = ImageCache.getInstance().getImageByUrl(
                                            context,
                                            SharedPlayer.getInstance().getPlayedTrack()
                                                    .getLargeAlbumPhoto());
                                }

                            }
                            if (bmp != null) {
                                mBuilder.setLargeIcon(bmp);
                            } else {
                                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                        R.drawable.icon));
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        mBuilder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.icon_notification)
                                .setContentTitle(context.getString(R.string.app_name))
                                .setContentText(context.getString(R.string.yalaIsRunning));
                    }
                    Intent notificationIntent = new Intent(context, SplashScreen.class);
                    // Tapping the notification starts SplashScreen.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                            notificationIntent, 0);
                    mBuilder.setContentIntent(contentIntent);

                    // Ongoing, so the user cannot swipe it away; cancelNotification removes it.
                    mBuilder.setOngoing(true);
                    NotificationManager mNotificationManager;
                    mNotificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // The id allows the notification to be updated or cancelled later on.
                    mNotificationManager.notify(
                            Constants.NOTIFICATION_ID,
                            mBuilder.getNotification());
                    // Reached only when notify did not throw, so a failed post leaves the flag as
                    // it was.
                    notificationShown = true;
                } catch (Exception e) {

                }
            }
        };
        pendingNotification = t;
        // Runs about 500 ms later on the timer thread, so isNotificationShown does not change
        // until then.
        notificationTimer.schedule(t, 500);

    }

    public static void cancelNotification(Context context) {
        try {
            // Stops the latest post still waiting on the timer so it cannot reappear after this
            // cancel; a task that has already started is not stopped by this.
            if (pendingNotification != null) {
                pendingNotification.cancel();
            }
            NotificationManager mNotificationManager;
            mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Same id as triggerNotification, so whatever it posted is removed.
            mNotificationManager.cancel(
                    Constants.NOTIFICATION_ID);
            notificationShown = false;
        } catch (Exception e) {

        }
    }

    public static boolean isNotificationShown() {
        return notificationShown;
    }

}
