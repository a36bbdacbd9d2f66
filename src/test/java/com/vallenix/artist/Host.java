package com.vallenix.artist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.activities.PlayerActivity;
import com.vallenix.artist.managers.DBManager;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.managers.DownloadManager;
import com.vallenix.artist.managers.PlaylistsManager;
import com.vallenix.artist.managers.StatsManager;
import com.vallenix.artist.managers.SupportManager;
import com.vallenix.artist.managers.YoauthAuthenticationManager;
import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.utils.ImageCache;
import com.vallenix.artist.utils.MenuItem;
import com.vallenix.artist.utils.SharedPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import fm.elissa.R;

import stubs.server.StubServers;

/**
 * The host's part in the tests: the server stand-ins, media the player can open, a fresh app
 * process for each test (Robolectric keeps one JVM, so the app's singletons are dropped), and a
 * main looper that runs while the app's threads work.
 */
public class Host {

    /**
     * Classes whose static self-typed and Context fields are cleared before each test. A class
     * left out keeps the previous test's state.
     */
    private static final Class<?>[] SINGLETONS = { DBManager.class, DataManager.class, StatsManager.class, PlaylistsManager.class,
            SupportManager.class, YoauthAuthenticationManager.class, SharedPlayer.class, DownloadManager.class, ImageCache.class,
            MainActivity.class, PlayerActivity.class };

    public static void newProcess() throws Exception {
        StubServers.start();
        StubServers.setUnreachable(false);
        StubServers.setPaid(false);
        StubServers.setSponsor(null);
        // Every media source opens as 200000 ms long (3 min 20 s), with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        // YalaApplication's static String fields are cleared so values set by an earlier test are
        // computed again.
        for (Field field : YalaApplication.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        for (Class<?> singleton : SINGLETONS) {
            for (Field field : singleton.getDeclaredFields()) {
                // Final fields are skipped because reflection cannot set them. Only fields typed
                // as the class itself or Context are cleared; other statics survive.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && (field.getType() == singleton || field.getType() == android.content.Context.class)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Starts the app as the phone's launcher does, and returns the screen the splash opens. */
    public static MainActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The manifest's launcher activity, which is the splash screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cast fails if the splash opens any screen other than MainActivity.
        return (MainActivity) next(start(launcher));
    }

    /** The activity the given one starts next, started as the system would. */
    public static Activity next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in an array the lambda can
        // write to.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The component's class name chooses the activity. An intent without a component throws
        // here.
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, as the system does.
        Activity started = Robolectric.buildActivity(activity, intent).setup().get();
        // Gives the activity's first posted work 300 ms of looper time.
        run(300);
        return started;
    }

    /** The texts of the views on screen under the given one, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Only texts that are shown, actually on screen and not empty are listed.
        if (view.isShown() && view.getGlobalVisibleRect(new Rect()) && view instanceof TextView
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first, so texts come out in layout order.
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Opens the menu and taps the entry, as a user does. */
    public static void tapMenu(MainActivity main, String entry) throws Exception {
        main.findViewById(R.id.actionbar_menu_btn).performClick();
        run(100);
        ListView menu = (ListView) main.findViewById(R.id.menu_listview);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).actionText.equals(entry)) {
                // getView builds a fresh row. The item's id passed here equals its position.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                // Time for the drawer to close and the chosen screen to load.
                run(500);
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /** Taps the first row of the list whose item's name is the given one. */
    public static void tapRow(ListView list, String name) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Tracks match on track name and albums on album name; other items are skipped.
            if (item instanceof Track && name.equals(((Track) item).getTrackName())
                    || item instanceof Album && name.equals(((Album) item).getAlbumName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                run(300);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The names of the tracks and albums a list holds. */
    public static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Track) {
                names.add(((Track) item).getTrackName());
            } else if (item instanceof Album) {
                names.add(((Album) item).getAlbumName());
            }
        }
        return names;
    }

    /** A finger swipe across the view: towards the next page (+1) or the previous one (-1). */
    public static void swipe(View view, int direction) throws InterruptedException {
        // All events share one down time, as the events of one gesture must.
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // From 90% to 10% of the width for +1, mirrored for -1. On a 720 px view, that is 648 to
        // 72.
        float from = view.getWidth() * (direction > 0 ? 0.9f : 0.1f);
        float to = view.getWidth() * (direction > 0 ? 0.1f : 0.9f);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 10 ms apart, then the finger lifts at 120 ms: a quick fling.
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, from + (to - from) * step / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, to, y, 0));
        run(300);
    }

    /** A slow finger drag on the view, down it (dy > 0) or up it, in four moves and not released. */
    public static void drag(View view, float dy) throws InterruptedException {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves 50 ms apart, 200 ms in all. With no ACTION_UP, the gesture stays open.
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 50, MotionEvent.ACTION_MOVE, x, y + dy * step / 4, 0));
        }
        run(100);
    }

    /** The media stack's report that the playing stream is buffered to that percent. */
    public static void buffered(MediaPlayer player, int percent) throws Exception {
        // The private field where MediaPlayer keeps the app's buffering listener, which is then
        // called directly with the percent.
        Field listener = MediaPlayer.class.getDeclaredField("mOnBufferingUpdateListener");
        listener.setAccessible(true);
        ((MediaPlayer.OnBufferingUpdateListener) listener.get(player)).onBufferingUpdate(player, percent);
    }

    /**
     * Runs the action as the phone would, where the process may end: the status the app exits
     * with, or null if it does not.
     */
    @SuppressWarnings("removal")
    public static Integer exitStatus(Runnable action) {
        Integer[] status = new Integer[1];
        // System.exit is intercepted: the code is recorded and an exception is thrown instead of
        // ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            // Every other check is allowed, so the action runs as usual.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops the exit; the exception is caught below.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException ended) {
        } finally {
            // Removed even when the action fails, so later code exits normally.
            System.setSecurityManager(null);
        }
        return status[0];
    }

    /** Runs the main looper until the condition holds, for 10 seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        // 1000 rounds of 10 ms give 10 s of looper time. A condition already true returns at once.
        for (int i = 0; i < 1000 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The real sleep lets the app's background threads make progress between looper
            // rounds.
            Thread.sleep(10);
            met = condition.getAsBoolean();
        }
        assertTrue("condition not met in time", met);
    }

    /** Lets the main looper run for the given time. */
    public static void run(long millis) throws InterruptedException {
        // Runs in 10 ms steps, rounded up: 300 gives 30 rounds and 305 gives 31.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** A callback that keeps its one answer. */
    public static class Answer implements DataManager.DataLoadCallback {
        /**
         * Data and error come from the latest answer; answers counts both kinds.
         */
        public Object data;
        public Integer error;
        public int answers;

        @Override
        public void dataLoaded(Object data) {
            this.data = data;
            answers++;
        }

        @Override
        public void dataLoadingError(int errorCode) {
            error = errorCode;
            answers++;
        }

        /**
         * Fails after 10 s with no answer. Data stays null after an error, so check error.
         */
        public Object await() throws InterruptedException {
            waitFor(() -> answers > 0);
            return data;
        }
    }
}
