/*
 * Runs the app's main screen: a navigation drawer whose menu swaps fragments into one content
 * frame, and a mini player bar that mirrors and controls the shared audio player. Menu taps go
 * through onMenuItemClick to the display methods. Each display method reuses a fragment found by
 * its tag or creates one, replaces the content frame with it and pushes the change onto the back
 * stack. As a player observer, registered in onResume and removed in onDestroy, the activity
 * rebuilds the mini player's track strip, moves its selection and redraws its progress bar as
 * playback changes. As a data-load callback, it starts playback and opens the full player when the
 * radio request returns a track list.
 */
package com.vallenix.artist.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.activities.fragments.AlbumsFragment;
import com.vallenix.artist.activities.fragments.InfosFragment;
import com.vallenix.artist.activities.fragments.MusicFragment;
import com.vallenix.artist.activities.fragments.MyFavoritesFragment;
import com.vallenix.artist.activities.fragments.PhotosDiapoFragment;
import com.vallenix.artist.activities.fragments.SearchFragment;
import com.vallenix.artist.activities.fragments.SettingsFragment;
import com.vallenix.artist.activities.fragments.SocialNetworksFragment;
import com.vallenix.artist.adapters.MenuListAdapter;
import com.vallenix.artist.adapters.MiniPlayerViewFlowAdapter;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Artist;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.utils.GoogleAnalyticsEvents;
import com.vallenix.artist.model.utils.ShareManager;
import com.vallenix.artist.utils.MenuItem;
import com.vallenix.artist.utils.SharedPlayer;
import com.vallenix.artist.views.MyProgressDialog;

import fm.elissa.R;

import java.util.ArrayList;

import org.taptwo.android.widget.ViewFlow;

public class MainActivity extends InterstitialAdActivity implements DataManager.DataLoadCallback,
        SharedPlayer.PlayerObserver {

    public static String ActivityIdBeforeThis;
    /**
     * Of these ids, only MusicActivityId and InfosActivityId are used as fragment tags here; the
     * other fragments are tagged with their own literal strings. SettingsActivityId is also
     * compared against FirstActivityId in onCreate.
     */
    public static final String MusicActivityId = "MusicActivity";
    public static final String AlbumsActivityId = "AlbumsActivity";
    public static final String SettingsActivityId = "SettingsActivity";
    public static final String PhotosDiapoActivityId = "PhotosDiapoActivity";
    public static final String SocialNetworksActivityId = "SocialNetworksActivityId";
    public static final String SearchActivityId = "SearchActivity";
    public static final String MyFavoritesActivityId = "MyFavoritesActivity";
    public static final String InfosActivityId = "InfosActivity";
    /**
     * Read once in onCreate. SettingsActivityId opens settings first and any other value opens the
     * tracks page; onCreate then resets it to MusicActivityId, so an override lasts for one
     * creation only.
     */
    public static String FirstActivityId = MusicActivityId;
    /**
     * Checked and cleared in onResume, so setting it to true opens the search screen once, the
     * next time this activity resumes.
     */
    public static boolean launch_search_action = false;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mDrawerContainer;
    private RelativeLayout menu_user_layout;
    private RelativeLayout min_player_layout;
    private ImageButton actionbar_menu_btn;
    private ImageButton actionbar_search_btn;
    public ImageButton menu_user_settings_btn;
    private ProgressBar player_loading_progressbar;
    private ProgressBar player_progressbar;
    private ImageButton player_action_play_btn;
    private ListView menuListView;
    public MenuListAdapter menuListAdapter;
    private ViewFlow viewFlow;
    private MiniPlayerViewFlowAdapter miniPlayerViewFlowAdapter;
    /**
     * Set to this in onCreate and never cleared here, so getInstance returns the most recently
     * created MainActivity, or null before the first creation.
     */
    private static MainActivity instance;

    /**
     * Support fragment manager captured in onCreate; every display method uses it to look up
     * fragments by tag and to run replace transactions on the content frame.
     */
    FragmentManager fragmentManager;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any view setup, so code that calls getInstance during the rest of
        // creation already sees this activity.
        instance = this;
        setContentView(R.layout.main_layout);

        YalaApplication.getInstance().setContext(getApplicationContext());
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerContainer = (RelativeLayout) findViewById(R.id.left_drawer_container);

        fragmentManager = getSupportFragmentManager();

        menu_user_settings_btn = (ImageButton) findViewById(R.id.menu_user_settings_btn);

        menu_user_settings_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // displaySttingView does not touch the settings icon, so the selected icon is set
                // afterwards; displayMusicView and displayInfosView put the selector icon back
                // when another section opens.
                displaySttingView();
                hideMenuLayout();
                menu_user_settings_btn.setImageResource(R.drawable.menu_user_settings_icon_s);

            }
        });

        actionbar_menu_btn = (ImageButton) findViewById(R.id.actionbar_menu_btn);
        actionbar_search_btn = (ImageButton) findViewById(R.id.actionbar_search_btn);

        min_player_layout = (RelativeLayout) findViewById(R.id.min_player_layout);
        viewFlow = (ViewFlow) findViewById(R.id.viewflow);

        menuListView = (ListView) findViewById(R.id.menu_listview);
        menu_user_layout = (RelativeLayout) findViewById(R.id.menu_user_layout);

        // The menu adapter gets the application context rather than the activity.
        menuListAdapter = new MenuListAdapter(getApplicationContext());
        menuListView.setAdapter(menuListAdapter);
        menuListAdapter.notifyDataSetChanged();

        // Picks the first screen: settings when FirstActivityId asks for it, otherwise the music
        // fragment on its tracks page.
        if (FirstActivityId.equals(SettingsActivityId))
            displaySttingView();
        else
            displayMusicView(MusicFragment.TRACKS_PAGE_INDEX);
        // Reset right after use so that a later re-creation opens the music view again unless
        // FirstActivityId is set once more.
        FirstActivityId = MusicActivityId;
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMenuItemClick(position, view);
            }
        });

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        player_action_play_btn = (ImageButton) findViewById(R.id.player_action_play_btn);
        player_loading_progressbar = (ProgressBar) findViewById(R.id.player_loading_progressbar);
        player_progressbar = (ProgressBar) findViewById(R.id.player_progressbar);
        // A placeholder maximum; onPlayerUpdate replaces it with the track duration in
        // milliseconds once that duration is known.
        player_progressbar.setMax(100);

        player_action_play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle follows the player's live state rather than the button's icon, and
                // the icon is then set to match the action just taken.
                if (SharedPlayer.getInstance().isPlaying()) {
                    SharedPlayer.getInstance().pause();
                    player_action_play_btn.setImageResource(R.drawable.albums_list_action_play);
                }
                else {
                    SharedPlayer.getInstance().play();
                    player_action_play_btn.setImageResource(R.drawable.player_action_pause);
                }
            }
        });

        miniPlayerViewFlowAdapter = new MiniPlayerViewFlowAdapter(MainActivity.this);
        viewFlow.setAdapter(miniPlayerViewFlowAdapter);
        viewFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on any item of the strip opens the full player, whatever its position.
                startPlayer();
            }
        });

        viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {
                // Swiping the strip to another page plays the track at that position, passing both
                // the index and the adapter's Track for it.
                SharedPlayer.getInstance().playTrackAtPosition(position,
                        (Track) miniPlayerViewFlowAdapter.getItem(position));
            }
        });
    }

    /**
     * Resolves the tapped row to its MenuItem and switches on its actionId, so the cases follow
     * the menu's actions rather than its row order. An actionId with no case does nothing and
     * leaves the drawer open.
     */
    public void onMenuItemClick(int position, View v) {
        MenuItem menuItem = (MenuItem) menuListAdapter.getItem(position);
        switch (menuItem.actionId) {
            case MenuListAdapter.MENU_FAVORITES:
                displayMyFavoritesView();
                hideMenuLayout();
                break;
            case MenuListAdapter.MENU_TRACKS:
                displayMusicView(MusicFragment.TRACKS_PAGE_INDEX);
                hideMenuLayout();
                break;
            case MenuListAdapter.MENU_ALBUMS:
                displayMusicView(MusicFragment.ALBUMS_PAGE_INDEX);
                hideMenuLayout();
                break;
            case MenuListAdapter.MENU_VIDEOS:
                displayMusicView(MusicFragment.VIDEOS_PAGE_INDEX);
                hideMenuLayout();
                break;
            case MenuListAdapter.MENU_LYRICS:
                displayMusicView(MusicFragment.LYRICS_PAGE_INDEX);
                hideMenuLayout();
                break;
            case MenuListAdapter.MENU_RADIO:
                // The radio request is asynchronous with this activity as its callback; the
                // progress dialog shown here is closed in dataLoaded or dataLoadingError.
                MyProgressDialog.showProgressDialog(this, null,
                        getString(R.string.loading));
                String lang2 = DataManager.getInstance().getLanguage();
                DataManager.getInstance().getSmartRadio(
                        Artist.getInstance(lang2), this);
                hideMenuLayout();
                break;
            case MenuListAdapter.MENU_MORE_INFOS:
                displayInfosView(InfosFragment.BIOGRAPHY_PAGE_INDEX);
                hideMenuLayout();
                break;
            case MenuListAdapter.MENU_SOCIAL:
                displaySocialNetworksView();
                hideMenuLayout();
                break;
            case MenuListAdapter.MENU_MORE_MUSIC:
                // If no installed app handles the market scheme, startActivity throws, and the
                // catch opens the same developer page as a web address instead.
                try {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri
                                    .parse("market://developer?id=ExampleDeveloper"));
                    startActivity(goToMarket);
                } catch (Exception e) {
                    String url = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(browserIntent);
                }
                hideMenuLayout();
                break;
            case MenuListAdapter.MENU_SHARE_APPLICATION:
                showPopupShare();
                hideMenuLayout();
                break;
        }
    }

    /**
     * Shows the drawer icon on the action bar button; displayBackButton swaps in the back icon on
     * the same button.
     */
    public void displayMenuButton() {
        actionbar_menu_btn.setImageResource(R.drawable.actionbar_menu_icon);
    }

    public void displayBackButton() {
        actionbar_menu_btn.setImageResource(R.drawable.actionbar_back_icon);
    }

    /**
     * GONE removes the search button from the layout entirely instead of leaving an empty gap.
     */
    public void setSearchButtonVisible(boolean isVisible) {
        if (isVisible)
            actionbar_search_btn.setVisibility(View.VISIBLE);
        else
            actionbar_search_btn.setVisibility(View.GONE);
    }

    /**
     * Highlights the matching menu entry first: albums, videos and lyrics map to their own
     * entries, and any other index, tracks included, highlights tracks. If the music fragment is
     * already visible, it only switches pages, with no new transaction.
     */
    public void displayMusicView(int view_index) {
        if (view_index == MusicFragment.ALBUMS_PAGE_INDEX) {
            menuListAdapter.setSelectedItem(MenuListAdapter.MENU_ALBUMS);
            menu_user_settings_btn.setImageResource(R.drawable.menu_user_settings_icon_selector);
        } else if (view_index == MusicFragment.VIDEOS_PAGE_INDEX) {
            menuListAdapter.setSelectedItem(MenuListAdapter.MENU_VIDEOS);
            menu_user_settings_btn.setImageResource(R.drawable.menu_user_settings_icon_selector);
        } else if (view_index == MusicFragment.LYRICS_PAGE_INDEX) {
            menuListAdapter.setSelectedItem(MenuListAdapter.MENU_LYRICS);
            menu_user_settings_btn.setImageResource(R.drawable.menu_user_settings_icon_selector);
        } else {
            menuListAdapter.setSelectedItem(MenuListAdapter.MENU_TRACKS);
            menu_user_settings_btn.setImageResource(R.drawable.menu_user_settings_icon_selector);
        }
        MusicFragment fragment = (MusicFragment) fragmentManager
                .findFragmentByTag(MusicActivityId);
        if (fragment != null && fragment.isVisible() ){
            fragment.displayView(view_index);
        }
        else {
            // A fragment that exists but is not visible, for example one kept on the back stack,
            // is reused rather than recreated.
            if (fragment == null)
                fragment = new MusicFragment();

            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment,
                    MusicActivityId);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            // Only a nonzero index is applied after the replace; with index 0 the fragment keeps
            // whatever page it opens on.
            if (view_index != 0) {
                // The fragment is only attached after the transaction runs, so switch its view a little later
                Handler mHandler = new Handler();
                // After 200 ms the fragment is looked up again by tag. If it is still missing, the
                // resulting exception is swallowed and the page stays unchanged.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MusicFragment fragment = (MusicFragment) fragmentManager
                                    .findFragmentByTag(MusicActivityId);
                            fragment.displayView(view_index);
                        } catch (Exception ignored) {}
                    }
                }, 200);
            }
        }
    }

    /**
     * Unlike displayMusicView, view_index is applied only when the fragment is already visible; a
     * newly shown InfosFragment is not told which page to display.
     */
    public void displayInfosView(int view_index) {
        menuListAdapter.setSelectedItem(MenuListAdapter.MENU_MORE_INFOS);
        menu_user_settings_btn.setImageResource(R.drawable.menu_user_settings_icon_selector);
        InfosFragment fragment = (InfosFragment) fragmentManager
                .findFragmentByTag(InfosActivityId);
        if (fragment != null && fragment.isVisible() ){
            fragment.displayView(view_index);
        }
        else {
            if (fragment == null)
                fragment = new InfosFragment();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment,
                    InfosActivityId);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

    }

    /**
     * Does nothing when the fragment is already visible, and, unlike the music and infos views,
     * leaves the menu highlight and settings icon as they are.
     */
    public void displaySocialNetworksView() {
        SocialNetworksFragment fragment = (SocialNetworksFragment) fragmentManager
                .findFragmentByTag("SocialNetworksFragment");
        if (fragment == null || !fragment.isVisible()) {
            if (fragment == null)
                fragment = new SocialNetworksFragment();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment,
                    "SocialNetworksFragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    public void displayAlbumsView(ArrayList<Album> albums, int selected_index) {
        AlbumsFragment fragment = (AlbumsFragment) fragmentManager
                .findFragmentByTag("AlbumsFragment");
        if (fragment == null || !fragment.isVisible()) {
            if (fragment == null)
                fragment = new AlbumsFragment();
            // The albums and selection are handed over only when the fragment is about to be
            // shown; a call while it is already visible is ignored, new data included.
            fragment.setAlbums(albums, selected_index);

            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment,
                    "AlbumsFragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    public void displayPhotosDiapoView(String albums_ids, String albums_names,
                                       int selected_index, int selected_photo_index) {
        PhotosDiapoFragment fragment = (PhotosDiapoFragment) fragmentManager
                .findFragmentByTag("PhotosDiapoFragment");
        if (fragment == null || !fragment.isVisible()) {
            if (fragment == null)
                fragment = new PhotosDiapoFragment();
            // Parameters are set before the transaction commits, so the fragment has them when it
            // is attached; calls while it is visible are ignored.
            fragment.setParams(albums_ids, albums_names, selected_index,
                    selected_photo_index);

            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment,
                    "PhotosDiapoFragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Reached from the action bar search button and from onResume when launch_search_action is
     * set; a second call while search is visible adds nothing to the back stack.
     */
    public void displaySearchView() {
        SearchFragment fragment = (SearchFragment) fragmentManager
                .findFragmentByTag("SearchFragment");
        if (fragment == null || !fragment.isVisible()) {
            if (fragment == null)
                fragment = new SearchFragment();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment,
                    "SearchFragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Also used as the first screen from onCreate when FirstActivityId selects settings.
     */
    public void displaySttingView() {
        SettingsFragment fragment = (SettingsFragment) fragmentManager
                .findFragmentByTag("SettingsFragment");
        if (fragment == null || !fragment.isVisible()) {
            if (fragment == null)
                fragment = new SettingsFragment();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment,
                    "SettingsFragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    public void displayMyFavoritesView() {
        MyFavoritesFragment fragment = (MyFavoritesFragment) fragmentManager
                .findFragmentByTag("MyFavoritesFragment");
        if (fragment == null || !fragment.isVisible()) {
            if (fragment == null)
                fragment = new MyFavoritesFragment();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment,
                    "MyFavoritesFragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * The action bar button works as back while the albums, photo slideshow or search fragment is
     * visible, and otherwise opens the drawer.
     */
    public void on_actionbar_menu_btn_click(View v) {
        AlbumsFragment albumsFragment = (AlbumsFragment) getSupportFragmentManager()
                .findFragmentByTag("AlbumsFragment");
        PhotosDiapoFragment photosDiapoFragment = (PhotosDiapoFragment) getSupportFragmentManager()
                .findFragmentByTag("PhotosDiapoFragment");
        SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager()
                .findFragmentByTag("SearchFragment");
        // && binds tighter than ||, so the unbracketed search term groups the same way as the two
        // bracketed ones.
        if ((albumsFragment != null && albumsFragment.isVisible())
                || (photosDiapoFragment != null && photosDiapoFragment.isVisible())
                || searchFragment != null && searchFragment.isVisible()) {
            onBackPressed();
        } else {
            mDrawerLayout.openDrawer(mDrawerContainer);
        }
    }

    public void on_actionbar_search_btn_click(View v) {
        displaySearchView();
    }

    /**
     * This method and hideMenuLayoutWithoutAnim both call closeDrawers, so the drawer animates
     * closed either way.
     */
    public void hideMenuLayout() {
        mDrawerLayout.closeDrawers();
    }

    public void hideMenuLayoutWithoutAnim() {
        mDrawerLayout.closeDrawers();
    }

    /**
     * This method and showMenuLayoutWithoutAnim both call openDrawer on the drawer container.
     */
    public void showMenuLayout() {
        mDrawerLayout.openDrawer(mDrawerContainer);
    }

    public void showMenuLayoutWithoutAnim() {
        mDrawerLayout.openDrawer(mDrawerContainer);
    }

    public void on_actionbar_menu_context_btn_click(View v) {

    }

    /**
     * An open drawer takes back first. The music fragment then gets a chance to handle back
     * itself, and when it returns false the user is asked whether to quit. The social fragment
     * falls through to the normal back-stack pop instead, as does every other screen.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(mDrawerContainer))
            mDrawerLayout.closeDrawers();
        else {
            MusicFragment musicFragment = (MusicFragment) getSupportFragmentManager()
                    .findFragmentByTag(MusicActivityId);
            SocialNetworksFragment socialNetworksFragment = (SocialNetworksFragment) getSupportFragmentManager()
                    .findFragmentByTag("SocialNetworksFragment");
            if (musicFragment != null && musicFragment.isVisible()) {
                if (!musicFragment.onBack())
                    confirmFinishApplication();
            } else if (socialNetworksFragment != null
                    && socialNetworksFragment.isVisible()) {
                if (!socialNetworksFragment.onBack()) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Builds the quit dialog from the shared confirm layout; tapping outside it or pressing back
     * cancels it, like the No button.
     */
    void confirmFinishApplication() {
        Log.e("MainActivity", "confirmFinishApplication");
        final Dialog popupDialog = new Dialog(MainActivity.this,
                R.style.FullHeightDialog);
        popupDialog.setCancelable(true);
        popupDialog.setCanceledOnTouchOutside(true);

        popupDialog.setContentView(R.layout.confirm_popup);

        TextView headerTitle = (TextView) popupDialog.findViewById(R.id.headerTitle);
        TextView areYouSure = (TextView) popupDialog.findViewById(R.id.confirm_message_textview);
        Button btn = (Button) popupDialog.findViewById(R.id.confirm_btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules destruction, and the process is killed right after, so the
                // normal teardown, onDestroy's observer removal included, may never run. The
                // player is therefore stopped and the notification cancelled explicitly before
                // that point.
                MyProgressDialog.showProgressDialog(MainActivity.this, "",
                        getString(R.string.quitting));
                SharedPlayer.getInstance().stop();
                popupDialog.dismiss();
                YalaApplication.cancelNotification(MainActivity.this);
                MainActivity.this.finish();

                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(-1);

            }

        });

        // No closes the dialog and leaves the app as it is.
        Button btnCancel = (Button) popupDialog.findViewById(R.id.cancel_btn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });

        btn.setText(R.string.yes);
        btnCancel.setText(R.string.no);
        areYouSure.setText(getString(R.string.quitConfirmation));
        popupDialog.show();

    }

    /**
     * Only an ArrayList result is handled: it is cast to tracks, played from index 0 and followed
     * by the full player. A failure in that path is swallowed, and the dialog is cancelled again
     * afterwards, so any result, even a non-list, closes it.
     */
    @Override
    public void dataLoaded(Object result) {
        if (result instanceof ArrayList) {
            try {
                ArrayList<Track> tracks = (ArrayList<Track>) result;
                SharedPlayer mPlayer = SharedPlayer.getInstance();
                mPlayer.playTracks(tracks, 0,
                        GoogleAnalyticsEvents.StreamATrackFromExploreAction);
                MyProgressDialog.cancelProgressDialog();
                startPlayer();
            } catch (Exception ex) {

            }
        }
        MyProgressDialog.cancelProgressDialog();
    }

    @Override
    public void dataLoadingError(int errorCode) {
        MyProgressDialog.cancelProgressDialog();
    }

    /**
     * The context is handed to the application object again on every resume. Observer registration
     * happens here but removal only in onDestroy, so player callbacks keep arriving while the
     * activity is paused or stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        YalaApplication.getInstance().setContext(getApplicationContext());
        YalaApplication.activityResumed(MainActivity.this);

        SharedPlayer.getInstance().registerObserver(MainActivity.this);

        // The flag is cleared before the search view opens, so it fires once per request.
        if (launch_search_action) {
            launch_search_action = false;
            displaySearchView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        YalaApplication.activityPaused(MainActivity.this);
    }

    /**
     * Reuses the confirm layout for disconnecting: confirm runs deconnexion and then dismisses,
     * while cancel calls cancel() on the dialog.
     */
    public void showPopupConfirmDisconnect() {
        final Dialog popupDialog = new Dialog(MainActivity.this,
                R.style.FullHeightDialog);
        popupDialog.setCancelable(true);
        popupDialog.setCanceledOnTouchOutside(true);

        popupDialog.setContentView(R.layout.confirm_popup);

        TextView areYouSure = (TextView) popupDialog.findViewById(R.id.confirm_message_textview);
        Button btn = (Button) popupDialog.findViewById(R.id.confirm_btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deconnexion();
                popupDialog.dismiss();
            }

        });

        Button btnCancel = (Button) popupDialog.findViewById(R.id.cancel_btn);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupDialog.cancel();
            }
        });
        btn.setText(R.string.confirm);
        btnCancel.setText(R.string.cancel);
        areYouSure.setText(getString(R.string.disconnetConfirmation));
        popupDialog.show();
    }

    /**
     * Blanks the stored credentials and password, and putString with null removes the token key.
     * commit writes synchronously before the player stops and the activity finishes; unlike
     * quitting, the process is not killed.
     */
    public void deconnexion() {
        SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("MyCredentials", "");
        editor.putString("MyPassword", "");
        editor.putString("MyFacebookToken", null);
        editor.commit();

        SharedPlayer.getInstance().stop();

        finish();
    }

    /**
     * overridePendingTransition must follow startActivity to apply the slide-up animation to this
     * launch.
     */
    public void startPlayer() {
        Intent intent = new Intent(this, PlayerActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Loads the player's current track list into the strip and reveals the mini player, which
     * onPlayerPlayStop hides again; any exception is swallowed and the bar stays as it was.
     */
    @Override
    public void onTracksListChange() {
        try {
            miniPlayerViewFlowAdapter.setTracks(SharedPlayer.getInstance().getTracks());

            if (min_player_layout.getVisibility() != RelativeLayout.VISIBLE)
                min_player_layout.setVisibility(RelativeLayout.VISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * After a 200 ms delay, both progress values are reset to 0. The strip then moves only when
     * its position differs from the player's index: strip at 2 and player at 4 gives
     * setSelection(4), while equal positions leave it untouched.
     */
    @Override
    public void onPlayingTrackChange() {

        Handler viewflowHander = new Handler();
        viewflowHander.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    Log.e("onPlayingTrackChange", "viewPosition,playerPosition="
                            + miniPlayerViewFlowAdapter.getCurrentPosition()
                            + ","
                            + SharedPlayer.getInstance().getPlayedTrackIndex());
                    player_progressbar.setSecondaryProgress(0);
                    player_progressbar.setProgress(0);
                    if (miniPlayerViewFlowAdapter.getCurrentPosition() > SharedPlayer
                            .getInstance().getPlayedTrackIndex()) {
                        viewFlow.setSelection(SharedPlayer.getInstance()
                                .getPlayedTrackIndex());
                    } else if (miniPlayerViewFlowAdapter.getCurrentPosition() < SharedPlayer
                            .getInstance().getPlayedTrackIndex()) {
                        viewFlow.setSelection(SharedPlayer.getInstance()
                                .getPlayedTrackIndex());
                    }
                } catch (Exception e) {

                }
            }
        }, 200);
    }

    @Override
    public void onPlayerPlayStart() {

    }

    @Override
    public void onPlayerPlayVideo(Track track) {

    }

    @Override
    public void onPlayerPlayPause() {

    }

    /**
     * Hides the mini player when playback stops; a later track list change shows it again.
     */
    @Override
    public void onPlayerPlayStop() {
        try {
            if (min_player_layout.getVisibility() != RelativeLayout.GONE)
                min_player_layout.setVisibility(RelativeLayout.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Polled player updates redraw the mini player. An empty list or an index outside it makes get
     * throw, and the catch skips the whole update.
     */
    @Override
    public void onPlayerUpdate() {
        try {
            ArrayList<Track> tracks = SharedPlayer.getInstance().getTracks();
            Track playedTrack = tracks.get(SharedPlayer.getInstance().getPlayedTrackIndex());
            if (tracks == null || tracks.size() == 0 || playedTrack == null)
                return;
            if (tracks == null || tracks.size() <= 0 || playedTrack == null)
                return;
            // Duration is cut to whole seconds: 215,700 ms becomes 215. A positive value means the
            // track is loaded, so the spinner hides and the button is enabled; zero means still
            // loading.
            int playedTrackDuration = SharedPlayer.getInstance().getPlayedTrackDuration() / 1000;
            if (playedTrackDuration > 0) {
                player_loading_progressbar.setVisibility(ProgressBar.GONE);
                player_action_play_btn.setEnabled(true);
                player_action_play_btn
                        .setImageResource(R.drawable.player_action_pause);
            } else {
                player_loading_progressbar.setVisibility(ProgressBar.VISIBLE);
                player_action_play_btn.setEnabled(false);
                player_action_play_btn.setImageResource(R.drawable.albums_list_action_play);
            }
            // The playing state overrides the icon chosen above, and a loaded but paused track
            // shows the play icon.
            if (SharedPlayer.getInstance().isPlaying()) {
                player_action_play_btn.setImageResource(R.drawable.player_action_pause);
                player_loading_progressbar.setVisibility(ProgressBar.GONE);
            }
            else if (playedTrackDuration > 0) {
                player_action_play_btn.setImageResource(R.drawable.albums_list_action_play);
                player_loading_progressbar.setVisibility(ProgressBar.GONE);
            }
            // Position is cut to whole seconds and multiplied by 1000 again, so the bar moves in
            // one-second steps: 83,450 ms gives 83 and then 83,000, against a maximum of 215 ×
            // 1000 = 215,000.
            int progress = SharedPlayer.getInstance().getPlayedTrackCurrentPosition() / 1000;
            // The buffered part is the percentage of the full millisecond duration: 40 percent of
            // 215,700 ms gives 40 × 215,700 / 100 = 86,280.
            int secondry_progress = SharedPlayer.getInstance().getBufferingPercent()
                    * SharedPlayer.getInstance().getPlayedTrackDuration() / 100;
            if (playedTrackDuration > 0) {
                player_progressbar.setMax(playedTrackDuration * 1000);
                player_progressbar.setSecondaryProgress(secondry_progress);
                player_progressbar.setProgress(progress * 1000);
                // Gives the player the same rounded duration, in milliseconds, that was used for
                // the bar's maximum.
                SharedPlayer.getInstance().setOldPlayingDuration(playedTrackDuration * 1000);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * True only while the mini player bar is visible; onTracksListChange and onPlayerPlayStop
     * switch it on and off.
     */
    public boolean isMiniPlayerVisible() {

        return min_player_layout.getVisibility() == RelativeLayout.VISIBLE;
    }

    /**
     * Converts 62 dp to pixels for the current screen, for example 124 px at density 2.0; the cast
     * drops any fraction.
     */
    public int getMiniPlayerHeight() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62,
                getResources().getDisplayMetrics());
    }

    public void onForground(long backgroundSpanMilli) {}

    /**
     * Stops player callbacks before the activity is torn down; this is the only place the observer
     * is removed.
     */
    @Override
    protected void onDestroy() {
        SharedPlayer.getInstance().unregisterObserver(MainActivity.this);
        super.onDestroy();
    }

    /**
     * Builds the share subject and message from the artist name for the current language plus the
     * store link, then hands them to ShareManager, passing this activity as both of its last two
     * arguments.
     */
    void showPopupShare() {
        String language = DataManager.getInstance().getLanguage();
        Artist artist = Artist.getInstance(language);
        String artistName = artist.getArtistName();
        String shareSubject = getString(R.string.shareSubject, artistName);
        String googlePlayAddressApp = "https://play.google.com/store/apps/details?id=com.example.artistapp";
        String shareText = getString(R.string.shareMessage, artistName, googlePlayAddressApp);
        ShareManager.shareText(shareSubject, googlePlayAddressApp, shareText, this, this);
    }

}
