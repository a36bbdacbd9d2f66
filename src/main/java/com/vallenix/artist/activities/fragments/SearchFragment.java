/*
 * Searches the catalogue and plays what the user picks. Pressing the keyboard's search action
 * sends the query to DataManager with this fragment as callback, and dataLoaded or
 * dataLoadingError hands the result, or null, to the SearchAdapter that fills the list. Tapping a
 * result collects every item of the same kind from the adapter. Tracks or videos then go to the
 * shared player, starting at the tapped item's index, while albums open the albums view. Three tab
 * labels scroll the list to the first album, track or video and turn the chosen label white. The
 * adapter is made once per fragment instance and reused when the view is rebuilt.
 */
package com.vallenix.artist.activities.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.adapters.SearchAdapter;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Likable;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.Video;
import com.vallenix.artist.model.utils.GoogleAnalyticsEvents;
import com.vallenix.artist.utils.ConnexionManager;
import com.vallenix.artist.utils.SharedPlayer;
import com.vallenix.artist.views.MyProgressDialog;
import com.vallenix.artist.views.MyToast;

import fm.elissa.R;

import java.util.ArrayList;

public class SearchFragment extends Fragment implements DataManager.DataLoadCallback {

    public static final String TAG = "SearchFragment";

    private ListView mListView;
    /**
     * Held by the fragment instance, so its results outlive a rebuild of the view; the header
     * added at creation shifts each item down one list position.
     */
    SearchAdapter seachAdapter;
    private RelativeLayout search_list_action_layout;
    private RelativeLayout search_bg_layout;
    private EditText search_bare_edittext;
    private TextView albums_action_textview;
    private TextView tracks_action_textview;
    private TextView videos_action_textview;
    /**
     * Static, so one list is shared by every instance and outlives this fragment.
     */
    private static ArrayList<Track> results;
    private static String textToSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_layout, container, false);
        mListView = (ListView) view.findViewById(R.id.searchlistview);
        search_list_action_layout = (RelativeLayout) view
                .findViewById(R.id.search_list_action_layout);
        search_bg_layout = (RelativeLayout) view.findViewById(R.id.search_bg_layout);

        // Only a new adapter hides the list and shows the empty background; a reused adapter keeps
        // its results on screen.
        if (seachAdapter == null) {
            seachAdapter = new SearchAdapter(getActivity());
            seachAdapter.addHeader();
            seachAdapter.setDataLoadCallback(this);
            mListView.setVisibility(View.GONE);
            search_bg_layout.setVisibility(View.VISIBLE);
        }

        mListView.setAdapter(seachAdapter);

        search_bare_edittext = (EditText) view.findViewById(R.id.search_bare_edittext);
        albums_action_textview = (TextView) view.findViewById(R.id.albums_action_textview);
        tracks_action_textview = (TextView) view.findViewById(R.id.tracks_action_textview);
        videos_action_textview = (TextView) view.findViewById(R.id.videos_action_textview);

        search_bare_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // True only for the search action; other editor actions are left to the default
                // handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard once the search has been sent.
                    imm.hideSoftInputFromWindow(search_bare_edittext.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Rows whose item is not Likable do nothing when tapped.
                if (seachAdapter.getItem(position) instanceof Likable) {
                    Likable selectedLikable = (Likable) seachAdapter.getItem(position);
                    // Any Video skips this branch and goes to the video branch, so no item ever
                    // lands in the track queue as well as the video queue.
                    if (selectedLikable instanceof Track && !(selectedLikable instanceof Video)) {
                        try {
                            final Track selectedTrack = (Track) selectedLikable;
                            final ArrayList<Track> tracks = new ArrayList<Track>();
                            // Builds the play queue from every non-video track in adapter order;
                            // the tapped track's place in it becomes the start position.
                            for (Likable likable : seachAdapter.getLikableList()) {
                                if (likable instanceof Track && !(likable instanceof Video)) {
                                    tracks.add((Track) likable);
                                }
                            }
                            int position2 = tracks.indexOf(selectedTrack);
                            playTracks(tracks, position2);
                        } catch (Exception e) {
                        }
                    }
                    else if (selectedLikable instanceof Video) {
                        try {
                            final Video selectedVideo = (Video) selectedLikable;
                            final ArrayList<Video> videos = new ArrayList<Video>();
                            for (Likable likable : seachAdapter.getLikableList()) {
                                if (likable instanceof Video) {
                                    videos.add((Video) likable);
                                }
                            }
                            int position2 = videos.indexOf(selectedVideo);
                            playVideos(videos, position2);
                        } catch (Exception e) {
                        }
                    }
                    else if (selectedLikable instanceof Album) {
                        try {
                            final Album selectedAlbum = (Album) selectedLikable;
                            final ArrayList<Album> albums = new ArrayList<Album>();
                            // Albums are gathered the same way; the main activity gets the whole
                            // album list and the tapped album's index.
                            for (Likable likable : seachAdapter.getLikableList()) {
                                if (likable instanceof Album) {
                                    albums.add((Album) likable);
                                }
                            }
                            int position2 = albums.indexOf(selectedAlbum);
                            ((MainActivity) getActivity()).displayAlbumsView(albums, position2);
                        } catch (Exception e) {
                        }
                    }
                }

            }
        });

        // An empty listener still makes the background clickable, so taps on it are consumed and
        // don't reach views behind it.
        search_bg_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        albums_action_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seachAdapter != null && seachAdapter.getLikableList() != null) {
                    // The albums tab only scrolls to the top of the list, position 0.
                    mListView.setSelection(0);
                }

                // The chosen label turns white and the other two grey (#888888); every tab handler
                // and performSearch use this same scheme.
                albums_action_textview.setTextColor(Color.WHITE);
                tracks_action_textview.setTextColor(Color.parseColor("#888888"));
                videos_action_textview.setTextColor(Color.parseColor("#888888"));
            }
        });

        tracks_action_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seachAdapter != null && seachAdapter.getLikableList() != null) {
                    // If it stays -1 because no track is found, the list doesn't scroll, but the
                    // colours still change.
                    int first_track_position = -1;
                    for (int i = 0; i < seachAdapter.getLikableList().size(); i++) {
                        if (seachAdapter.getLikableList().get(i) instanceof Track
                                && !(seachAdapter.getLikableList().get(i) instanceof Video)) {
                            first_track_position = i;
                            break;
                        }
                    }
                    if (first_track_position > -1) {
                        // If the first track is item 3 of the likable list, the list scrolls to
                        // position 4.
                        mListView.setSelection(first_track_position + 1); // 1 is corresponding to
                                                                          // the header position
                    }
                }

                albums_action_textview.setTextColor(Color.parseColor("#888888"));
                tracks_action_textview.setTextColor(Color.WHITE);
                videos_action_textview.setTextColor(Color.parseColor("#888888"));
            }
        });

        videos_action_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seachAdapter != null && seachAdapter.getLikableList() != null) {
                    // Same search as the tracks tab, but for the first Video.
                    int first_video_position = -1;
                    for (int i = 0; i < seachAdapter.getLikableList().size(); i++) {
                        if (seachAdapter.getLikableList().get(i) instanceof Video) {
                            first_video_position = i;
                            break;
                        }
                    }
                    if (first_video_position > -1) {
                        mListView.setSelection(first_video_position + 1); // 1 is corresponding to
                                                                          // the header position
                    }
                }

                albums_action_textview.setTextColor(Color.parseColor("#888888"));
                tracks_action_textview.setTextColor(Color.parseColor("#888888"));
                videos_action_textview.setTextColor(Color.WHITE);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host must be a MainActivity; the search button it hides here and the back button it
        // shows are both restored in onDetach.
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity()).setSearchButtonVisible(false);
        ((MainActivity) getActivity()).displayBackButton();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        ((MainActivity) getActivity()).setSearchButtonVisible(true);
        ((MainActivity) getActivity()).displayMenuButton();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Plays only when online; offline, the user gets a check-connection toast and nothing starts.
     * Otherwise the queue and start index go to the shared player, tagged with the explore-stream
     * analytics action, and the main activity then opens the player.
     */
    public void playTracks(ArrayList<Track> tracksList, int position) {

        if (!ConnexionManager.isConnectedOnInternet(getActivity())) {
            MyToast.showToast(
                    getActivity(),
                    getString(R.string.checkConnection),
                    Toast.LENGTH_SHORT);
        }
        else {

            SharedPlayer sharedPlayer = SharedPlayer.getInstance();
            sharedPlayer.playTracks(tracksList, position,
                    GoogleAnalyticsEvents.StreamATrackFromExploreAction);
            ((MainActivity) getActivity()).startPlayer();
        }
    }

    /**
     * Same flow as playTracks, for videos, with the same analytics action.
     */
    public void playVideos(ArrayList<Video> videosList, int position) {

        if (!ConnexionManager.isConnectedOnInternet(getActivity())) {
            MyToast.showToast(
                    getActivity(),
                    getString(R.string.checkConnection),
                    Toast.LENGTH_SHORT);
        }
        else {

            SharedPlayer sharedPlayer = SharedPlayer.getInstance();
            sharedPlayer.playVideos(videosList, position,
                    GoogleAnalyticsEvents.StreamATrackFromExploreAction);
            ((MainActivity) getActivity()).startPlayer();
        }
    }

    private void performSearch() {

        // Cleared before each search; dataLoaded's non-list branch and dataLoadingError set it
        // again, so it marks a search that ended without a result list.
        seachAdapter.setResponse0Gotten(false);

        // Each new search resets the tabs to albums.
        albums_action_textview.setTextColor(Color.WHITE);
        tracks_action_textview.setTextColor(Color.parseColor("#888888"));
        videos_action_textview.setTextColor(Color.parseColor("#888888"));

        // Only spaces are encoded, and before any trimming, so " ab c" is sent as "%20ab%20c".
        String textToSearch = search_bare_edittext.getText().toString().replace(" ", "%20");

        // Requires at least 2 characters typed, leading and trailing spaces aside.
        if (search_bare_edittext.getText().toString().trim().length() > 1) {

            // The list is shown and the empty background hidden before the request is sent.
            mListView.setVisibility(View.VISIBLE);
            search_bg_layout.setVisibility(View.GONE);

            // SPINNER
            MyProgressDialog.showProgressDialog(getActivity(), "", getString(R.string.loading));
            // The answer comes back through dataLoaded or dataLoadingError, and both close this
            // dialog.
            DataManager.getInstance().search(textToSearch, 0, false, SearchFragment.this);
        }
        else {
            // " a " trims to "a", of length 1, so only this toast appears and no request is sent.
            MyToast.showToast(
                    getActivity(),
                    getString(R.string.caracterNumber),
                    Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void dataLoaded(Object datas) {

        // Any list is taken as the result through an unchecked cast, and exceptions from the
        // adapter are swallowed.
        if (datas instanceof ArrayList<?>) {
            try {
                results = (ArrayList<Track>) datas;
                seachAdapter.setSearchTracksList(results);
            } catch (Exception e) {
            }
        }
        else {

            // A non-list answer, null included, clears the adapter's list and sets the flag.
            try {
                seachAdapter.setSearchTracksList(null);
                seachAdapter.setResponse0Gotten(true);
            } catch (Exception e) {
            }

        }

        // The dialog closes in both branches.
        MyProgressDialog.cancelProgressDialog();
    }

    @Override
    public void dataLoadingError(int errorId) {

        // Ends in the same state as a non-list answer in dataLoaded.
        MyProgressDialog.cancelProgressDialog();
        seachAdapter.setSearchTracksList(null);
        seachAdapter.setResponse0Gotten(true);
    }

}
