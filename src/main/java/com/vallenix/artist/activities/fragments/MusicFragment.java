/*
 * Shows one artist's tracks, albums, videos and lyrics as four swipeable pages in a ViewFlow. Each
 * page has a ListView whose adapter is filled by DataManager requests, and all results come back
 * through dataLoaded or dataLoadingError. onCreateView builds the views in initViewFlow, creates
 * the adapters, wires the row clicks and loads the starting page; a swipe loads any page whose
 * adapter holds fewer than three items. A shared touch listener drags the four page layouts
 * together between an expanded header position and the top. scrollBy, scrollTop and scrollBottom
 * keep the title margins and the adapters' enabled state in step with that offset.
 */
package com.vallenix.artist.activities.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.adapters.HomeAlbumsAdapter;
import com.vallenix.artist.adapters.HomeTracksAdapter;
import com.vallenix.artist.adapters.HomeVideosAdapter;
import com.vallenix.artist.adapters.LyricsTracksAdapter;
import com.vallenix.artist.adapters.MenuListAdapter;
import com.vallenix.artist.adapters.MusicViewFlowAdapter;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.managers.DataManager.DataLoadCallback;
import com.vallenix.artist.managers.PlaylistsManager;
import com.vallenix.artist.managers.StatsManager;
import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Artist;
import com.vallenix.artist.model.Lyrics;
import com.vallenix.artist.model.New;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.Video;
import com.vallenix.artist.model.utils.GoogleAnalyticsEvents;
import com.vallenix.artist.utils.ConnexionManager;
import com.vallenix.artist.utils.Constants;
import com.vallenix.artist.utils.SharedPlayer;
import com.vallenix.artist.views.MyProgressDialog;
import com.vallenix.artist.views.MyToast;

import fm.elissa.R;

import java.util.ArrayList;
import java.util.Collections;

import org.taptwo.android.widget.ViewFlow;
import org.taptwo.android.widget.ViewFlow.ViewSwitchListener;

/**
 * Implements DataLoadCallback, so every DataManager or PlaylistsManager request started here
 * reports to dataLoaded or dataLoadingError. The view fields are found once in initViewFlow and
 * shared by all the listeners and helpers below.
 */
public class MusicFragment extends Fragment  implements DataLoadCallback{
	public static final String TAG = "MusicActivity";
	/**
	 * The page indexes match ViewFlow positions and the four indicator buttons in setView.
	 * setSortAction's index argument uses the same values: 0 for tracks, 1 for albums, 2 for
	 * videos.
	 */
	public static final int TRACKS_PAGE_INDEX = 0;
	public static final int ALBUMS_PAGE_INDEX = 1;
	public static final int VIDEOS_PAGE_INDEX = 2;
	public static final int LYRICS_PAGE_INDEX = 3;
	
	/**
	 * Codes stored in nextAction, so that dataLoaded knows how to treat the next album or list
	 * result instead of showing it.
	 */
	static final int PLAY_ACTION = 21;
	static final int CREATE_PALYLIST = 14;
	static final int DOWNLOAD_ACTION = 22;
	static final int ADD_TO_PLAYLIST = 13;
	
	static final int ADD_TRACK_TO_PLAYLIST = 20;
	
	/**
	 * -1 matches no page index, so setView's comparison against it passes for any page from 0 to
	 * 3.
	 */
	private int currentViewFlowIndex = -1;
	
	// Varialbe to indicate the current page to be displayed by default
	// Make initially the tracks page be displayed
	private int postion = 0;
	
	TextView home_section_title_textview;
	LinearLayout home_view_indexes_layout;
	
	/**
	 * Replaces albumsAdapter on albumsListView when an opened album's tracks arrive in dataLoaded;
	 * onBack puts albumsAdapter back.
	 */
	HomeTracksAdapter albumTracksAdapter;	
	HomeAlbumsAdapter albumsAdapter;
	HomeTracksAdapter tracksAdapter;
	HomeVideosAdapter videosAdapter;
	LyricsTracksAdapter lyricsTracksAdapter;
	
	
	private ViewFlow viewFlow;
	private ListView albumsListView, videosListView, lyricsTracksListView;
	private ListView tracksListView;
	private WebView lyricsView;
		
	RelativeLayout albums_list_layout;
	RelativeLayout tracks_list_layout;
	RelativeLayout videos_list_layout;
	RelativeLayout lyrics_list_layout;
	
	RelativeLayout tracks_list_title_layout;
	RelativeLayout albums_list_title_layout;
	RelativeLayout videos_list_title_layout;
	RelativeLayout lyrics_list_title_layout;
	
	/**
	 * Pixel form of 154 dp, set in initViewFlow; at density 2.0 it is 308. The four page layouts
	 * rest at scrollY = -verticalScroll when the header is expanded and at 0 when collapsed, and
	 * the drag code keeps scrollY within that range.
	 */
	int verticalScroll;
	
	RelativeLayout home_view_title_layout;
	TextView tracks_list_section_title_textview,
			 albums_list_section_title_textview,
			 videos_list_section_title_textview,
			 lyrics_list_section_title_textview;
	
	LinearLayout albums_list_action_sort_layout;
	Button albums_list_action_sort_btn;
	Button albums_list_action_order1_sort_btn;
	Button albums_list_action_order2_sort_btn;
	ImageButton albums_list_action_shuffle_btn;
	ImageButton albums_list_action_play_btn;
	LinearLayout tracks_list_action_sort_layout;
	Button tracks_list_action_sort_btn;
	Button tracks_list_action_order1_sort_btn;
	Button tracks_list_action_order2_sort_btn;
	ImageButton tracks_list_action_shuffle_btn;
	ImageButton tracks_list_action_play_btn;
	
	LinearLayout videos_list_action_sort_layout;
	Button videos_list_action_sort_btn;
	Button videos_list_action_order1_sort_btn;
	Button videos_list_action_order2_sort_btn;
	ImageButton videos_list_action_shuffle_btn;
	ImageButton videos_list_action_play_btn;
	
	TextView frensh_action_sort_textview;
	TextView engish_action_sort_textview;
	TextView arabic_action_sort_textview;
	
	/**
	 * Element 0 is the criterion shown on the main sort button; elements 1 and 2 are the
	 * alternatives shown on the order1 and order2 buttons. Picking an alternative moves it to the
	 * front.
	 */
	ArrayList<Integer> albums_list_sort_indexes = new ArrayList<Integer>();
	ArrayList<Integer> tracks_list_sort_indexes = new ArrayList<Integer>();
	ArrayList<Integer> videos_list_sort_indexes = new ArrayList<Integer>();
	
	TextView noContentTextView ;
	/**
	 * Set false by scrollBy while the pages are dragged, and set true again 200 ms after scrollTop
	 * or scrollBottom; row clicks are ignored while it is false.
	 */
	boolean listViewClickable = true;
	/**
	 * -1 means no pending action; each branch of dataLoaded that consumes an action resets it to
	 * -1.
	 */
	private int nextAction = -1;
	private Album nextActionAlbum;
	private Artist nextActionArtist;
	private Track nextActionTrack;
	/**
	 * Track whose lyrics are shown. The three language labels re-request lyrics for it, so it
	 * stays null until a lyrics row has been clicked.
	 */
	private Track choisedLyricsTrack;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		// Inflated with attachToRoot false; the fragment manager attaches the returned view.
		final View view = inflater.inflate(R.layout.music_layout, container, false);
		// Must run before the adapter setup below, because it assigns the ListView fields that
		// receive the adapters.
		initViewFlow(view);
		
		YalaApplication.configureMediaPlayer(getActivity());
		
		// Each adapter gets this fragment as its load callback, so their requests land in
		// dataLoaded.
		albumsAdapter = new HomeAlbumsAdapter(getActivity(), false);
		albumsAdapter.setDataLoadCallback(this);
		albumsAdapter.addHeader();
		
		tracksAdapter = new HomeTracksAdapter(getActivity());
		tracksAdapter.addHeader();
		tracksAdapter.setDataLoadCallback(this);
		
		lyricsTracksAdapter = new LyricsTracksAdapter(getActivity());
		lyricsTracksAdapter.addHeader();
		lyricsTracksAdapter.setDataLoadCallback(this);
		
		albumTracksAdapter = new HomeTracksAdapter(getActivity());
		albumTracksAdapter.addHeader();
		albumTracksAdapter.setDataLoadCallback(this);
		
		videosAdapter = new HomeVideosAdapter(getActivity(), true);
		videosAdapter.addHeader();
		videosAdapter.setDataLoadCallback(this);
		
		// albumsListView starts with albumsAdapter; dataLoaded may swap it to albumTracksAdapter
		// later.
		albumsListView.setAdapter(albumsAdapter);
		tracksListView.setAdapter(tracksAdapter);
		lyricsTracksListView.setAdapter(lyricsTracksAdapter);
		videosListView.setAdapter(videosAdapter);
		
		// Register and handle the albums list view events
		albumsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks are ignored while a drag is in progress or during the 200 ms after it
				// settles.
				if (listViewClickable){
					// albumsListView may hold either adapter, and only the albums adapter branch
					// acts. Opening an album passes the whole list and the album's index, so
					// MainActivity can page through the albums.
					if (albumsListView.getAdapter() instanceof HomeAlbumsAdapter){
						// Header rows and any non-Album items are skipped.
						if (albumsAdapter.getItem(position) != null &&
							albumsAdapter.getItem(position) instanceof Album) {
							// Handle the clicked album item
							Album album = (Album) albumsAdapter.getItem(position);
							((MainActivity)getActivity()).displayAlbumsView(albumsAdapter.getAlbumsList(), albumsAdapter.getAlbumsList().indexOf(album));
						}
					} else if (albumsListView.getAdapter() instanceof HomeTracksAdapter){
						
					}
				}
			}
		});
		
		albumsListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both paths return true, so every long press on an album row is consumed.
				if (!listViewClickable) return true;
				return true;
			}
		});
		
		// Register and handle the tracks list view events
		tracksListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Clears the selection highlight left by the ignored tap.
				if (!listViewClickable) {
					parent.setSelected(false);
					return;
				}
				// Video rows are excluded explicitly, because a Video is also a Track; the play
				// button handler adds videos to a Track list.
				if (tracksAdapter.getItem(position) != null &&
					tracksAdapter.getItem(position) instanceof Track  &&
					! (tracksAdapter.getItem(position) instanceof Video)) {
					final Track track = (Track) tracksAdapter.getItem(position);
					// Get the clicked position according to the referential
					// of the activity playing list
					ArrayList<Track> tracks = tracksAdapter.getTracksList(position);
					// getTracksList(position) returns the list the row belongs to, and the track's
					// index in that list becomes the start position for playback.
					if (tracks != null) {
						int index = tracks.indexOf(track);
						playTracks(tracks, index);
					}
				}
			}
		});
		
		tracksListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
				// Not consumed, so the long press is left to the list's default handling.
				return false;
			}
		});
		
		lyricsTracksListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (!listViewClickable) {
					return;
				}
				if (lyricsTracksAdapter.getItem(position) instanceof Track  
					  && !(lyricsTracksAdapter.getItem(position) instanceof Video)) {
					// The track is stored so the language labels can reload its lyrics. The
					// progress dialog is closed by dataLoaded or dataLoadingError when the request
					// finishes.
					choisedLyricsTrack = (Track) lyricsTracksAdapter.getItem(position);
					MyProgressDialog.showProgressDialog(getActivity(), null, getString(R.string.loading));
					// Lyrics load in "ar" first; the Lyrics result reaches showLyrics through
					// dataLoaded.
					DataManager.getInstance().getTrackLyrics(choisedLyricsTrack, MusicFragment.this, "ar");
				}
			}
		});
		
		
		videosListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (!listViewClickable) {
					return;
				}
				// Rows can be a Video, a String, or null for rows with no item.
				Object object = videosAdapter.getItem(position);
				if (object == null) {
					return;
				} else if (object instanceof Video){
					final Video track = (Video) videosAdapter.getItem(position);
					// Get the clicked position according to the referential
					// of the activity playing list
					ArrayList<Video> tracks = videosAdapter.getVideosList(position);
					if (tracks != null) {
						int index = tracks.indexOf(track);
						playVideos(tracks, index);
					}
				} else if (object instanceof String) {
					// A String row calls displayAllVideos.
					displayAllVideos();
				}
			}
		});
		
		// postion must be set through setPostion before the view is created to choose the first
		// page. The lyrics page loads tracks because its list is filtered from the track response
		// in dataLoaded.
		if (postion == MusicFragment.ALBUMS_PAGE_INDEX) {												
			getAlbums("new");
		} else if (postion == MusicFragment.TRACKS_PAGE_INDEX) {
			getTracks("new");
		} else if (postion == MusicFragment.VIDEOS_PAGE_INDEX){
			getVideos("new");
		} else if (postion == MusicFragment.LYRICS_PAGE_INDEX){
			getTracks("new");
		}
		
		// Marks the starting page on the indicator buttons and in MainActivity's menu.
		setView(postion, view);
		return view;
	}

	/**
	 * Finds every view, sets the shared title, attaches the drag and sort listeners, and ends in
	 * the expanded header state. Several later steps depend on verticalScroll, which is computed
	 * partway through.
	 */
	private void initViewFlow(final View view) {
		// Initialize the application views elements
		viewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
		MusicViewFlowAdapter adapter = new MusicViewFlowAdapter(getActivity());
		viewFlow.setAdapter(adapter);
		// Register the event handler for the view flow change events
		viewFlow.setOnViewSwitchListener(new ViewSwitchListener() {
			public void onSwitched(View v, int position) {
				// Updates the indicators and the menu selection for the page just shown.
				setView(position, view);

				// Display the albums list
				if (position == ALBUMS_PAGE_INDEX){
					// Fewer than three items is treated as not yet loaded, so the page is fetched;
					// a filled list is kept as it is.
					if (albumsAdapter == null || albumsAdapter.getCount() < 3) {
						getAlbums("new");
					}
				} else if (position == TRACKS_PAGE_INDEX){
					if (tracksAdapter == null || tracksAdapter.getCount() < 3) {
						getTracks("new");
					}
				} else if (position == LYRICS_PAGE_INDEX){
					// The lyrics page checks tracksAdapter, because its list is built from the
					// same track response.
					if (tracksAdapter == null || tracksAdapter.getCount() < 3) {
						getTracks("new");
					}
				} else if (position == VIDEOS_PAGE_INDEX){
					if (videosAdapter == null || videosAdapter.getCount() < 3) {
						getVideos("new");
					}
				}
			}
		});
		
		// 154 dp in pixels; at density 1.5 this gives 231.
		verticalScroll = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 154, getResources().getDisplayMetrics());
		
		home_view_title_layout = (RelativeLayout) view.findViewById(R.id.home_view_title_layout);
		home_section_title_textview = (TextView) view.findViewById(R.id.home_section_title_textview);
		home_view_indexes_layout = (LinearLayout) view.findViewById(R.id.home_view_indexes_layout);
		
		albums_list_layout = (RelativeLayout) view.findViewById(R.id.albums_list_layout);
		tracks_list_layout = (RelativeLayout) view.findViewById(R.id.tracks_list_layout);
		videos_list_layout = (RelativeLayout) view.findViewById(R.id.videos_list_layout);
		lyrics_list_layout = (RelativeLayout) view.findViewById(R.id.lyrics_list_layout);
		
		tracks_list_section_title_textview = (TextView) view.findViewById(R.id.tracks_list_section_title_textview);
		albums_list_section_title_textview = (TextView) view.findViewById(R.id.albums_list_section_title_textview);
		videos_list_section_title_textview = (TextView) view.findViewById(R.id.videos_list_section_title_textview);
		lyrics_list_section_title_textview = (TextView) view.findViewById(R.id.lyrics_list_section_title_textview);
		
		// The artist name in the current DataManager language is used for the large header and for
		// all four page titles.
		String title = Artist.getInstance(DataManager.getInstance().getLanguage()).getArtistName();
		home_section_title_textview.setText(title);
		tracks_list_section_title_textview.setText(title);
		albums_list_section_title_textview.setText(title);
		videos_list_section_title_textview.setText(title);
		lyrics_list_section_title_textview.setText(title);

		tracks_list_title_layout = (RelativeLayout) view.findViewById(R.id.tracks_list_title_layout);
		albums_list_title_layout = (RelativeLayout) view.findViewById(R.id.albums_list_title_layout);
		videos_list_title_layout = (RelativeLayout) view.findViewById(R.id.videos_list_title_layout);
		lyrics_list_title_layout = (RelativeLayout) view.findViewById(R.id.lyrics_list_title_layout);
		
		albumsListView = (ListView) view.findViewById(R.id.albumsListView);
		tracksListView = (ListView) view.findViewById(R.id.tracksListView);
		lyricsTracksListView = (ListView) view.findViewById(R.id.lyrics_tracks_listview);
		lyricsView = (WebView) view.findViewById(R.id.lyrics_webview);
		videosListView = (ListView) view.findViewById(R.id.videosListView);
		
		// Needs verticalScroll, which is already set above, for the negative bottom margins.
		setListViewsLayoutParams(view);
		
		// setOnTouchListner skips the four page layouts themselves and gives the drag listener to
		// the views inside them, down to and including each ListView.
		setOnTouchListner(albums_list_layout, onTouchListener);
		setOnTouchListner(tracks_list_layout, onTouchListener);
		setOnTouchListner(videos_list_layout, onTouchListener);
		setOnTouchListner(lyrics_list_layout, onTouchListener);
		
		// Shown in place of the lyrics list when no track has lyrics, or when a loaded lyrics text
		// is too short.
		noContentTextView =  (TextView) view.findViewById(R.id.no_lyrics_text);
				
		albums_list_action_sort_layout = (LinearLayout) view.findViewById(R.id.albums_list_action_sort_layout);
		albums_list_action_sort_btn = (Button) view.findViewById(R.id.albums_list_action_sort_btn);
		albums_list_action_order1_sort_btn = (Button) view.findViewById(R.id.albums_list_action_order1_sort_btn);
		albums_list_action_order2_sort_btn = (Button) view.findViewById(R.id.albums_list_action_order2_sort_btn);
		albums_list_action_play_btn = (ImageButton) view.findViewById(R.id.albums_list_action_play_btn);
		albums_list_action_shuffle_btn = (ImageButton) view.findViewById(R.id.albums_list_action_shuffle_btn);
		// Index 1 ties these buttons to albums_list_sort_indexes in the handlers.
		setSortAction(1, albums_list_action_sort_btn, albums_list_action_order1_sort_btn, 
						 albums_list_action_order2_sort_btn, albums_list_action_sort_layout,
						 albums_list_action_play_btn, albums_list_action_shuffle_btn);
		
		tracks_list_action_sort_layout = (LinearLayout) view.findViewById(R.id.tracks_list_action_sort_layout);
		tracks_list_action_sort_btn = (Button) view.findViewById(R.id.tracks_list_action_sort_btn);
		tracks_list_action_order1_sort_btn = (Button) view.findViewById(R.id.tracks_list_action_order1_sort_btn);
		tracks_list_action_order2_sort_btn = (Button) view.findViewById(R.id.tracks_list_action_order2_sort_btn);
		tracks_list_action_play_btn = (ImageButton) view.findViewById(R.id.tracks_list_action_play_btn);
		tracks_list_action_shuffle_btn = (ImageButton) view.findViewById(R.id.tracks_list_action_shuffle_btn);
		// Index 0 ties these buttons to tracks_list_sort_indexes.
		setSortAction(0, tracks_list_action_sort_btn, tracks_list_action_order1_sort_btn, 
						 tracks_list_action_order2_sort_btn, tracks_list_action_sort_layout,
						 tracks_list_action_play_btn, tracks_list_action_shuffle_btn);
		
		videos_list_action_sort_layout = (LinearLayout) view.findViewById(R.id.videos_list_action_sort_layout);
		videos_list_action_sort_btn = (Button) view.findViewById(R.id.videos_list_action_sort_btn);
		videos_list_action_order1_sort_btn = (Button) view.findViewById(R.id.videos_list_action_order1_sort_btn);
		videos_list_action_order2_sort_btn = (Button) view.findViewById(R.id.videos_list_action_order2_sort_btn);
		videos_list_action_play_btn = (ImageButton) view.findViewById(R.id.videos_list_action_play_btn);
		videos_list_action_shuffle_btn = (ImageButton) view.findViewById(R.id.videos_list_action_shuffle_btn);
		// Index 2 ties these buttons to videos_list_sort_indexes.
		setSortAction(2, videos_list_action_sort_btn, videos_list_action_order1_sort_btn, 
						 videos_list_action_order2_sort_btn, videos_list_action_sort_layout,
						 videos_list_action_play_btn, videos_list_action_shuffle_btn);

		// These labels re-request lyrics for choisedLyricsTrack in the chosen language; showLyrics
		// then highlights the label that matches the loaded Lyrics.
		frensh_action_sort_textview = (TextView) view.findViewById(R.id.frensh_action_sort_textview);
		engish_action_sort_textview = (TextView) view.findViewById(R.id.engish_action_sort_textview);
		arabic_action_sort_textview = (TextView) view.findViewById(R.id.arabic_action_sort_textview);
		
		frensh_action_sort_textview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DataManager.getInstance().getTrackLyrics(choisedLyricsTrack, MusicFragment.this, "fr");
			}
		});
		
		engish_action_sort_textview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DataManager.getInstance().getTrackLyrics(choisedLyricsTrack, MusicFragment.this, "en");
			}
		});
		
		arabic_action_sort_textview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DataManager.getInstance().getTrackLyrics(choisedLyricsTrack, MusicFragment.this, "ar");
			}
		});
		
		// Starts in the expanded state: the layouts are shifted down by verticalScroll and the
		// index buttons are visible.
		scrollBottom();
	}

	/**
	 * Wires one page's sort dropdown, its two alternative sort buttons, and its play and shuffle
	 * buttons. Date and popularity sorts reload from the server; A-Z sorts the loaded list in
	 * place.
	 */
	private void setSortAction(final int index, final Button list_action_sort_btn,
							   final Button list_action_order1_sort_btn, 
							   final Button list_action_order2_sort_btn, 
							   final LinearLayout list_action_sort_layout,
							   final ImageButton play_btn,
							   final ImageButton shuffle_btn){
		
		// All three lists are rebuilt on each of the three calls from initViewFlow, which resets
		// every page to its initial order. Tracks start on popular; albums and videos start on
		// date.
		tracks_list_sort_indexes = new ArrayList<Integer>();
		tracks_list_sort_indexes.add(R.string.popularSort);
		tracks_list_sort_indexes.add(R.string.dateSort);
		tracks_list_sort_indexes.add(R.string.azSort);
		
		albums_list_sort_indexes = new ArrayList<Integer>();
		albums_list_sort_indexes.add(R.string.dateSort);
		albums_list_sort_indexes.add(R.string.azSort);
		albums_list_sort_indexes.add(R.string.popularSort);
		
		videos_list_sort_indexes = new ArrayList<Integer>();
		videos_list_sort_indexes.add(R.string.dateSort);
		videos_list_sort_indexes.add(R.string.azSort);
		videos_list_sort_indexes.add(R.string.popularSort);
		
		// An upward swipe on the dropdown closes it, and its nested layouts also get a no-op click
		// listener.
		setOnTouchListner(list_action_sort_layout, sortLayoutOnTouchListener);
		
		// Toggles the dropdown between GONE and VISIBLE.
		list_action_sort_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list_action_sort_layout.getVisibility() == View.GONE) {
					list_action_sort_layout.setVisibility(View.VISIBLE);
				} else {
					list_action_sort_layout.setVisibility(View.GONE);
				}
			}
		});
		
		// The null checks allow a layout that has no alternative buttons.
		if (list_action_order1_sort_btn != null) {
			list_action_order1_sort_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					list_action_sort_layout.setVisibility(View.GONE);
					if (index == 0){
						// Rotation example: tracks [popular, date, az]; tapping order1 removes
						// date at index 1 and inserts it at 0, giving [date, popular, az]. The
						// main button then shows date, order1 popular and order2 az.
						int sort_critirea = tracks_list_sort_indexes.remove(1);
						tracks_list_sort_indexes.add(0, sort_critirea);
						switch (sort_critirea) {
						case R.string.dateSort:
							try {
								// The date and popularity branches clear the adapter and reset its
								// response flag before refetching; the new list reaches
								// showArtistTracks through dataLoaded.
								tracksAdapter.setResponse0Gotten(false);
								tracksAdapter.setTracks(null);
						        Artist artist = Artist.getInstance(DataManager.getInstance().getLanguage());
						        DataManager.getInstance().getAllTracksByArtist(artist, MusicFragment.this, "new");
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
							
						case R.string.popularSort:
							try {
								tracksAdapter.setResponse0Gotten(false);
								tracksAdapter.setTracks(null);
						        Artist artist = Artist.getInstance(DataManager.getInstance().getLanguage());
						        DataManager.getInstance().getAllTracksByArtist(artist, MusicFragment.this, "popular");
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
							
						case R.string.azSort:
							try {
								// NameComparator is an inner class, so a throwaway Track instance
								// is needed to create it. The sort works on the adapter's own list
								// and needs no network.
								Collections.sort(tracksAdapter.getTracksList(), 
												 (new Track()).new NameComparator());
								tracksAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
						list_action_sort_btn.setText(tracks_list_sort_indexes.get(0));
						list_action_order1_sort_btn.setText(tracks_list_sort_indexes.get(1));
						list_action_order2_sort_btn.setText(tracks_list_sort_indexes.get(2));
					} else if (index == 1){
						// Same rotation for albums, starting from [date, az, popular].
						int sort_critirea = albums_list_sort_indexes.remove(1);
						albums_list_sort_indexes.add(0, sort_critirea);
						switch (sort_critirea) {
						case R.string.dateSort:
							try {
								// The albums list is cleared and reloaded with the chosen order;
								// the result arrives in dataLoaded as a list whose first item is
								// an Album.
								albumsAdapter.setResponse0Gotten(false);
								albumsAdapter.setAlbumsList(null, false);
						        Artist artist = Artist.getInstance(DataManager.getInstance().getLanguage());
						        DataManager.getInstance().getArtistAlbums(artist, MusicFragment.this, albumsAdapter, 0, 1, "new");
							} catch (Exception e) {
								e.printStackTrace();
							}							
							break;
							
						case R.string.popularSort:
							try {
								albumsAdapter.setResponse0Gotten(false);
								albumsAdapter.setAlbumsList(null, false);
						        Artist artist = Artist.getInstance(DataManager.getInstance().getLanguage());
						        DataManager.getInstance().getArtistAlbums(artist, MusicFragment.this, albumsAdapter, 0, 1, "popular");
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
							
						case R.string.azSort:
							try {
								// A-Z sorting of albums uses Album's own comparator on the loaded
								// list.
								Collections.sort(albumsAdapter.getAlbumsList(), 
												 (new Album()).new NameComparator());
								albumsAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
						list_action_sort_btn.setText(albums_list_sort_indexes.get(0));
						list_action_order1_sort_btn.setText(albums_list_sort_indexes.get(1));
						list_action_order2_sort_btn.setText(albums_list_sort_indexes.get(2));
					} else if (index == 2){
						// Same rotation for videos, starting from [date, az, popular].
						int sort_critirea = videos_list_sort_indexes.remove(1);
						videos_list_sort_indexes.add(0, sort_critirea);
						switch (sort_critirea) {
						case R.string.dateSort:
							try {
								videosAdapter.setResponse0Gotten(false);
								videosAdapter.setVideosList(null, true, false);
						        Artist artist = Artist.getInstance(DataManager.getInstance().getLanguage());
						        // Videos are requested by artist id rather than by Artist object;
						        // the result arrives in dataLoaded as a list of Video.
						        DataManager.getInstance().getArtistVideosById(artist.getArtistId(), MusicFragment.this, "new");
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
							
						case R.string.popularSort:
							try {
								videosAdapter.setResponse0Gotten(false);
								videosAdapter.setVideosList(null, true, false);
						        Artist artist = Artist.getInstance(DataManager.getInstance().getLanguage());
						        DataManager.getInstance().getArtistVideosById(artist.getArtistId(), MusicFragment.this, "popular");
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
							
						case R.string.azSort:
							try {
								// Videos are sorted with Track's comparator, which accepts them
								// because Video is a Track.
								Collections.sort(videosAdapter.getVideosList(), 
												 (new Track()).new NameComparator());
								videosAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
						list_action_sort_btn.setText(videos_list_sort_indexes.get(0));
						list_action_order1_sort_btn.setText(videos_list_sort_indexes.get(1));
						list_action_order2_sort_btn.setText(videos_list_sort_indexes.get(2));
					}
				}
			});
		}
		
		if (list_action_order2_sort_btn != null) {
			list_action_order2_sort_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					list_action_sort_layout.setVisibility(View.GONE);
					if (index == 0){
						// Order2 takes element 2: [date, popular, az] becomes [az, date, popular].
						// The list is sorted by name locally and the buttons show az, date and
						// popular.
						int sort_critirea = tracks_list_sort_indexes.remove(2);
						tracks_list_sort_indexes.add(0, sort_critirea);
						switch (sort_critirea) {
						case R.string.dateSort:
							try {
								tracksAdapter.setResponse0Gotten(false);
								tracksAdapter.setTracks(null);
						        Artist artist = Artist.getInstance(DataManager.getInstance().getLanguage());
						        DataManager.getInstance().getAllTracksByArtist(artist, MusicFragment.this, "new");
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
							
						case R.string.popularSort:
							try {
								tracksAdapter.setResponse0Gotten(false);
								tracksAdapter.setTracks(null);
						        Artist artist = Artist.getInstance(DataManager.getInstance().getLanguage());
						        DataManager.getInstance().getAllTracksByArtist(artist, MusicFragment.this, "popular");
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
							
						case R.string.azSort:
							try {
								Collections.sort(tracksAdapter.getTracksList(), 
												 (new Track()).new NameComparator());
								tracksAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
						list_action_sort_btn.setText(tracks_list_sort_indexes.get(0));
						list_action_order1_sort_btn.setText(tracks_list_sort_indexes.get(1));
						list_action_order2_sort_btn.setText(tracks_list_sort_indexes.get(2));
					} else if (index == 1){
						// Album counterpart of the order2 rotation above.
						int sort_critirea = albums_list_sort_indexes.remove(2);
						albums_list_sort_indexes.add(0, sort_critirea);
						switch (sort_critirea) {
						case R.string.dateSort:
							try {
								albumsAdapter.setResponse0Gotten(false);
								albumsAdapter.setAlbumsList(null, false);
						        Artist artist = Artist.getInstance(DataManager.getInstance().getLanguage());
						        DataManager.getInstance().getArtistAlbums(artist, MusicFragment.this, albumsAdapter, 0, 1, "new");
							} catch (Exception e) {
								e.printStackTrace();
							}							
							break;
							
						case R.string.popularSort:
							try {
								albumsAdapter.setResponse0Gotten(false);
								albumsAdapter.setAlbumsList(null, false);
						        Artist artist = Artist.getInstance(DataManager.getInstance().getLanguage());
						        DataManager.getInstance().getArtistAlbums(artist, MusicFragment.this, albumsAdapter, 0, 1, "popular");
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
							
						case R.string.azSort:
							try {
								Collections.sort(albumsAdapter.getAlbumsList(), 
												 (new Album()).new NameComparator());
								albumsAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
						list_action_sort_btn.setText(albums_list_sort_indexes.get(0));
						list_action_order1_sort_btn.setText(albums_list_sort_indexes.get(1));
						list_action_order2_sort_btn.setText(albums_list_sort_indexes.get(2));
					} else if (index == 2){
						// Video counterpart of the order2 rotation above.
						int sort_critirea = videos_list_sort_indexes.remove(2);
						videos_list_sort_indexes.add(0, sort_critirea);
						switch (sort_critirea) {
						case R.string.dateSort:
							try {
								videosAdapter.setResponse0Gotten(false);
								videosAdapter.setVideosList(null, true, false);
						        Artist artist = Artist.getInstance(DataManager.getInstance().getLanguage());
						        DataManager.getInstance().getArtistVideosById(artist.getArtistId(), MusicFragment.this, "new");
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
							
						case R.string.popularSort:
							try {
								videosAdapter.setResponse0Gotten(false);
								videosAdapter.setVideosList(null, true, false);
						        Artist artist = Artist.getInstance(DataManager.getInstance().getLanguage());
						        DataManager.getInstance().getArtistVideosById(artist.getArtistId(), MusicFragment.this, "popular");
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
							
						case R.string.azSort:
							try {
								Collections.sort(videosAdapter.getVideosList(), 
												 (new Track()).new NameComparator());
								videosAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
						list_action_sort_btn.setText(videos_list_sort_indexes.get(0));
						list_action_order1_sort_btn.setText(videos_list_sort_indexes.get(1));
						list_action_order2_sort_btn.setText(videos_list_sort_indexes.get(2));
					}
				}
			});
		}
		
		// For index 0 or 1 the loaded tracks list is played from its first entry; nothing happens
		// until the list has loaded.
		play_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index == ALBUMS_PAGE_INDEX || index == TRACKS_PAGE_INDEX) {
					if (tracksAdapter != null && tracksAdapter.getTracksList() != null) {
						MusicFragment.this.playTracks(tracksAdapter.getTracksList(), 0);
					}
				} else if (index == VIDEOS_PAGE_INDEX) {
					if (videosAdapter != null && videosAdapter.getVideosList() != null ) {
						// Videos are copied into a Track list so they go through playTracks like
						// audio.
						ArrayList<Track> tracks = new ArrayList<Track>();
						for (Video video : videosAdapter.getVideosList()){
							tracks.add(video);
						}
						playTracks(tracks, 0);
					}
				}
			}
		});
		
		// The order matters here. playTracks first sets mode 0 when shuffle is on, and only
		// afterwards is mode 3 set when shuffle reads as off. Player exceptions are ignored.
		shuffle_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index == ALBUMS_PAGE_INDEX || index == TRACKS_PAGE_INDEX) {
					if (tracksAdapter != null && tracksAdapter.getTracksList() != null) {
						MusicFragment.this.playTracks(tracksAdapter.getTracksList(), 0);
						try {
							if (!SharedPlayer.getInstance().isShuffleOn()){
								SharedPlayer.getInstance().setPlayMode(3);
							}
						} catch (Exception e) {
						}
					}
				} else if (index == VIDEOS_PAGE_INDEX) {
					if (videosAdapter != null && videosAdapter.getVideosList() != null ) {
						ArrayList<Track> tracks = new ArrayList<Track>();
						for (Video video : videosAdapter.getVideosList()){
							tracks.add(video);
						}
						playTracks(tracks, 0);
						try {
							if (!SharedPlayer.getInstance().isShuffleOn()){
								SharedPlayer.getInstance().setPlayMode(3);
							}
						} catch (Exception e) {
						}
					}
				}
			}
		});
	}

	/**
	 * Drags the four page layouts together. historicX and historicY hold the touch-down point,
	 * firstElementVisible records whether the touched list or view was at its top when pressed,
	 * and scrollDone marks a gesture that has already been snapped to a resting state.
	 */
	public OnTouchListener onTouchListener = new OnTouchListener() {
		boolean firstElementVisible = false;
		boolean scrollDone = false;
		float historicX, historicY;
		float deltaX, deltaY;
		float lastX , lastY ;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			int marginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			// The albums layout's scrollY stands for all four layouts, since they are always moved
			// by the same amounts; it ranges from -verticalScroll to 0.
			int scrollUp = albums_list_layout.getScrollY();
			// Deltas are measured from the touch-down point, not from the previous event. Positive
			// deltaY means the finger has moved up.
			deltaX = historicX - event.getX();
			deltaY = historicY - event.getY();
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				historicX = event.getX();
				historicY = event.getY();
				lastX = historicX;
				lastY = historicY;
				if (v instanceof ListView) {
					// A ListView counts as at its top when its first row is the first visible one;
					// other views use scrollY.
					firstElementVisible = ((ListView) v).getFirstVisiblePosition() == 0;
				} else {
					firstElementVisible = v.getScrollY() == 0 ? true : false;
				}
				scrollDone = false;
				break;

			case MotionEvent.ACTION_MOVE:
				if (!scrollDone) {
					if (Math.abs(deltaY) > 0){
						// A downward drag while the content is at its top expands the header, as
						// long as the layouts are not fully expanded or the header is hidden.
						if (deltaY < 0 && firstElementVisible &&
							(scrollUp > -verticalScroll || home_view_title_layout.getVisibility() != View.VISIBLE)){
							// At full expansion, the nudge makes the clamp -scrollUp -
							// verticalScroll come out as -1, so the drag moves one pixel instead
							// of none.
							if (scrollUp == -verticalScroll) scrollUp = -verticalScroll + 1;
							int dy = (int) deltaY;
							// Clamp example with verticalScroll 308 and scrollUp -100: a 50 px
							// downward drag gives dy -50 and a limit of -208, so max gives -50 and
							// scrollY becomes -150. Because dy is cumulative from touch-down, each
							// move event scrolls by the whole distance so far, within the limit.
							scrollBy(Math.max(-scrollUp - verticalScroll, dy));
							scrollDone = false;
							lastX = event.getX();
							lastY = event.getY();
							return true;
						} else if (deltaY > 0 &&
								(scrollUp < 0 || home_view_title_layout.getVisibility() != View.VISIBLE)){
							if (scrollUp == 0) {scrollUp = -1;}
							int dy = (int) deltaY;
							scrollBy(Math.min(-scrollUp, dy));
							scrollDone = false;
							lastX = event.getX();
							lastY = event.getY();
							return true;
						} else if (scrollUp < 0 && firstElementVisible) {
							return true;
						}
					}
				}
				break;
					
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Re-read after the moves above, since scrollBy has changed the layouts.
				scrollUp = albums_list_layout.getScrollY();
				// A release with no measured movement while partly open falls back to the last
				// recorded position to decide the direction.
				if (deltaY == 0 && scrollUp < 0 && scrollUp > -verticalScroll) {
					deltaY = historicY - lastY;
				} 
				// An upward release while partly open, or while the header is hidden, snaps to the
				// collapsed state. If scrollTop reports that nothing changed, control falls
				// through to the dropdown closing below.
				if (deltaY > 0 && !scrollDone &&
					((scrollUp < 0 && scrollUp > -verticalScroll) ||
					 home_view_title_layout.getVisibility() != View.VISIBLE)){
					boolean res = scrollTop();
					if (res){
						scrollDone = true;
						lastX = event.getX();
						lastY = event.getY();
						return true;
					}
					break;
				}
				// Otherwise, with the content at its top and partly open, the release snaps back
				// to the expanded state.
				if ((-deltaY > 0 || scrollUp < -verticalScroll / 2 || !scrollDone) && firstElementVisible &&
					((scrollUp < 0 && scrollUp > -verticalScroll) ||
					 home_view_title_layout.getVisibility() != View.VISIBLE)){
					scrollBottom();
					scrollDone = true;
					lastX = event.getX();
					lastY = event.getY();
					return true;
				}
				break;
			}
			
			// Any event not consumed above closes all three sort dropdowns. A dropdown stays open
			// only when the touched view is its own sort button, so that button's click can still
			// toggle it.
			if (v != albums_list_action_sort_btn){
				albums_list_action_sort_layout.setVisibility(View.GONE);
			}
			if (v != tracks_list_action_sort_btn){
				tracks_list_action_sort_layout.setVisibility(View.GONE);
			}
			if (v != videos_list_action_sort_btn){
				videos_list_action_sort_layout.setVisibility(View.GONE);
			}
			lastX = event.getX();
			lastY = event.getY();
			// Returning false lets the touched view still handle the event, so clicks and list
			// scrolling keep working.
			return false;
		}
	};

	/**
	 * Collapses the header to the top and returns true. If the layouts are already at 0 with the
	 * header visible, it only re-enables clicks and returns false. In both cases the adapters and
	 * listViewClickable are switched back on 200 ms later.
	 */
	boolean scrollTop(){
		boolean res;
		if (albums_list_layout.getScrollY() == 0 &&
			home_view_title_layout.getVisibility() == View.VISIBLE){
			res = false;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					albumsAdapter.setEnabled(true);
					videosAdapter.setEnabled(true);
					tracksAdapter.setEnabled(true);
					lyricsTracksAdapter.setEnabled(true);
					listViewClickable = true;
				}
			}, 200);
			return res;
		}
		
		res = true;
		int marginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		int marginTop = 0;
		
		// The index buttons are hidden, and the header is pinned at top margin 0 with the 60 dp
		// left inset that scrollBy uses at y = 0.
		home_view_indexes_layout.setVisibility(View.GONE);
		
		// Show the top title layout and keep the whole view scrolled on top
		RelativeLayout.MarginLayoutParams layoutParams2 =
				(RelativeLayout.MarginLayoutParams) home_view_title_layout.getLayoutParams();
		layoutParams2.setMargins(marginLeft, marginTop, 0, 0);
		home_view_title_layout.setLayoutParams(layoutParams2);
		
		home_view_title_layout.setVisibility(View.VISIBLE);
		tracks_list_section_title_textview.setVisibility(View.GONE);
		albums_list_section_title_textview.setVisibility(View.GONE);
		videos_list_section_title_textview.setVisibility(View.GONE);
		lyrics_list_section_title_textview.setVisibility(View.GONE);
		
		// All four layouts return to scrollY 0 together, keeping the shared offset used by the
		// touch listener.
		albums_list_layout.scrollTo(0, 0);
		tracks_list_layout.scrollTo(0, 0);
		videos_list_layout.scrollTo(0, 0);
		lyrics_list_layout.scrollTo(0, 0);
		
		RelativeLayout.MarginLayoutParams lp1 = 
				(RelativeLayout.MarginLayoutParams) tracks_list_title_layout.getLayoutParams();
		// A 60 dp left margin and zero bottom margin match scrollBy's values at y = 0, so the snap
		// causes no jump.
		lp1.setMargins(marginLeft, 0, 0, 0);
		tracks_list_title_layout.setLayoutParams(lp1);
		RelativeLayout.MarginLayoutParams lp2 = 
				(RelativeLayout.MarginLayoutParams) albums_list_title_layout.getLayoutParams();
		lp2.setMargins(marginLeft, 0, 0, 0);
		albums_list_title_layout.setLayoutParams(lp2);
		RelativeLayout.MarginLayoutParams lp3 = 
				(RelativeLayout.MarginLayoutParams) videos_list_title_layout.getLayoutParams();
		lp3.setMargins(marginLeft, 0, 0, 0);
		videos_list_title_layout.setLayoutParams(lp3);
		RelativeLayout.MarginLayoutParams lp4 = 
				(RelativeLayout.MarginLayoutParams) lyrics_list_title_layout.getLayoutParams();
		lp4.setMargins(marginLeft, 0, 0, 0);
		lyrics_list_title_layout.setLayoutParams(lp4);
		
		// The delay keeps rows disabled for 200 ms after the snap.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				albumsAdapter.setEnabled(true);
				videosAdapter.setEnabled(true);
				tracksAdapter.setEnabled(true);
				lyricsTracksAdapter.setEnabled(true);
				listViewClickable = true;
			}
		}, 200);	
		return res;
	}
	
	/**
	 * Moves all four layouts by the given number of pixels and interpolates the margins from the
	 * resulting offset. It also hides the large header in favour of the per-page titles and
	 * disables row clicks until scrollTop or scrollBottom runs. It always returns true.
	 */
	boolean scrollBy(int scroll){
		boolean res;
		// Hide the top title layout and scroll the whole view
		home_view_indexes_layout.setVisibility(View.GONE);
		home_view_title_layout.setVisibility(View.GONE);
		tracks_list_section_title_textview.setVisibility(View.VISIBLE);
		albums_list_section_title_textview.setVisibility(View.VISIBLE);
		videos_list_section_title_textview.setVisibility(View.VISIBLE);
		lyrics_list_section_title_textview.setVisibility(View.VISIBLE);
		
		albums_list_layout.scrollBy(0, scroll);
		tracks_list_layout.scrollBy(0, scroll);
		videos_list_layout.scrollBy(0, scroll);
		lyrics_list_layout.scrollBy(0, scroll);

		// y is how far the layouts sit below their top position, from 0 (collapsed) to
		// verticalScroll (expanded).
		int y = - albums_list_layout.getScrollY();
		res = true;
		Resources resources = getResources();
		int marginLeft1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics());
		int marginLeft2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, resources.getDisplayMetrics());
		int marginBottom2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, resources.getDisplayMetrics());

		RelativeLayout.MarginLayoutParams layoutParams2 =
				(RelativeLayout.MarginLayoutParams) home_view_title_layout.getLayoutParams();
		// The left margin moves linearly from 60 dp at y = 0 to 15 dp at y = verticalScroll.
		// Example at density 2: 120 - (90 * 154) / 308 = 75 px halfway.
		layoutParams2.setMargins(marginLeft1 - ((marginLeft1 - marginLeft2) * y) / verticalScroll, y, 0, 0);
		home_view_title_layout.setLayoutParams(layoutParams2);
		
		RelativeLayout.MarginLayoutParams lp1 = 
				(RelativeLayout.MarginLayoutParams) albums_list_title_layout.getLayoutParams();
		// The bottom margin grows from 0 to 14 dp; halfway at density 2 it is (154 * 28) / 308 =
		// 14 px. At full expansion both values equal scrollBottom's 15 dp and 14 dp.
		lp1.setMargins(marginLeft1 - ((marginLeft1 - marginLeft2) * y) / verticalScroll, 0, 0, (y * marginBottom2) / verticalScroll);
		albums_list_title_layout.setLayoutParams(lp1);
		
		RelativeLayout.MarginLayoutParams lp2 = 
				(RelativeLayout.MarginLayoutParams) tracks_list_title_layout.getLayoutParams();
		lp2.setMargins(marginLeft1 - ((marginLeft1 - marginLeft2) * y) / verticalScroll, 0, 0, (y * marginBottom2) / verticalScroll);
		tracks_list_title_layout.setLayoutParams(lp2);
		
		RelativeLayout.MarginLayoutParams lp3 = 
				(RelativeLayout.MarginLayoutParams) videos_list_title_layout.getLayoutParams();
		lp3.setMargins(marginLeft1 - ((marginLeft1 - marginLeft2) * y) / verticalScroll, 0, 0, (y * marginBottom2) / verticalScroll);
		videos_list_title_layout.setLayoutParams(lp3);
		
		RelativeLayout.MarginLayoutParams lp4 = 
				(RelativeLayout.MarginLayoutParams) lyrics_list_title_layout.getLayoutParams();
		lp4.setMargins(marginLeft1 - ((marginLeft1 - marginLeft2) * y) / verticalScroll, 0, 0, (y * marginBottom2) / verticalScroll);
		lyrics_list_title_layout.setLayoutParams(lp4);
		
		// Rows stay disabled during the drag; the delayed runnables in scrollTop and scrollBottom
		// enable them again.
		albumsAdapter.setEnabled(false);
		videosAdapter.setEnabled(false);
		tracksAdapter.setEnabled(false);
		lyricsTracksAdapter.setEnabled(false);
		listViewClickable = false;
		return res;
	}
	
	/**
	 * Expanded resting state: the index buttons are shown, the header is pushed down by
	 * verticalScroll with a 15 dp inset, and the page titles are hidden. All layouts are set to
	 * scrollY -verticalScroll, with row clicks re-enabled 200 ms later.
	 */
	void scrollBottom(){
		Resources resources = getResources();
		int marginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, resources.getDisplayMetrics());
		int marginBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, resources.getDisplayMetrics());
		
		home_view_indexes_layout.setVisibility(View.VISIBLE);
		
		// Show the top title layout
		RelativeLayout.MarginLayoutParams layoutParams2 =
				(RelativeLayout.MarginLayoutParams) home_view_title_layout.getLayoutParams();
		// The header's top margin equals verticalScroll, which lines up with the layouts shifted
		// down by the same amount.
		layoutParams2.setMargins(marginLeft, verticalScroll, 0, 0);
		home_view_title_layout.setLayoutParams(layoutParams2);
		home_view_title_layout.setVisibility(View.VISIBLE);
		tracks_list_section_title_textview.setVisibility(View.GONE);
		albums_list_section_title_textview.setVisibility(View.GONE);
		videos_list_section_title_textview.setVisibility(View.GONE);
		lyrics_list_section_title_textview.setVisibility(View.GONE);
		
		albums_list_layout.scrollTo(0, -verticalScroll);
		tracks_list_layout.scrollTo(0, -verticalScroll);
		videos_list_layout.scrollTo(0, -verticalScroll);
		lyrics_list_layout.scrollTo(0, -verticalScroll);
		
		RelativeLayout.MarginLayoutParams lp1 = 
				(RelativeLayout.MarginLayoutParams) albums_list_title_layout.getLayoutParams();
		// A 15 dp left margin and 14 dp bottom margin match scrollBy's values at y =
		// verticalScroll.
		lp1.setMargins(marginLeft, 0, 0, marginBottom);
		albums_list_title_layout.setLayoutParams(lp1);
		
		RelativeLayout.MarginLayoutParams lp2 = 
				(RelativeLayout.MarginLayoutParams) tracks_list_title_layout.getLayoutParams();
		lp2.setMargins(marginLeft, 0, 0, marginBottom);
		tracks_list_title_layout.setLayoutParams(lp2);
		
		RelativeLayout.MarginLayoutParams lp3 = 
				(RelativeLayout.MarginLayoutParams) videos_list_title_layout.getLayoutParams();
		lp3.setMargins(marginLeft, 0, 0, marginBottom);
		videos_list_title_layout.setLayoutParams(lp3);
		
		RelativeLayout.MarginLayoutParams lp4 = 
				(RelativeLayout.MarginLayoutParams) lyrics_list_title_layout.getLayoutParams();
		lp4.setMargins(marginLeft, 0, 0, marginBottom);
		lyrics_list_title_layout.setLayoutParams(lp4);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				albumsAdapter.setEnabled(true);
				videosAdapter.setEnabled(true);
				tracksAdapter.setEnabled(true);
				lyricsTracksAdapter.setEnabled(true);
				listViewClickable = true;
			}
		}, 200);
	}
	
	/**
	 * Closes an open sort dropdown on an upward swipe. Example: down at y 200 and up at y 180 with
	 * dx 5 gives dy 20, which is more than max(5, 10), so the first visible dropdown closes and
	 * the event is consumed.
	 */
	public OnTouchListener sortLayoutOnTouchListener = new OnTouchListener() {
		float historicX;
		float historicY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				historicX = event.getX();
				historicY = event.getY();
				break;

			case MotionEvent.ACTION_UP:
				float dy = historicY - event.getY();
				float dx = historicX - event.getX();
				// The swipe must cover more than 10 px and be more vertical than horizontal; only
				// one dropdown is closed per swipe, checked in the order albums, tracks, videos.
				if (dy > Math.max(Math.abs(dx), 10)) {
					if (albums_list_action_sort_layout.getVisibility() == View.VISIBLE) {
						albums_list_action_sort_layout.setVisibility(View.GONE);
						return true;
					} else if (tracks_list_action_sort_layout.getVisibility() == View.VISIBLE) {
						tracks_list_action_sort_layout.setVisibility(View.GONE);
						return true;
					} else if (videos_list_action_sort_layout.getVisibility() == View.VISIBLE) {
						videos_list_action_sort_layout.setVisibility(View.GONE);
						return true;
					}
				} else {
					return false;
				}
			}
			return false;
		}
	};
	
	/**
	 * Lights the indicator button for the page and selects the matching MainActivity menu item.
	 * Any page other than albums, videos or lyrics maps to the tracks item. Errors such as a
	 * detached or different activity are ignored.
	 */
	public void setView(int position, View view) {	
		if (position != currentViewFlowIndex) {
			Button button1 = (Button) view.findViewById(R.id.button01);
			Button button2 = (Button) view.findViewById(R.id.button02);
			Button button3 = (Button) view.findViewById(R.id.button03);
			Button button4 = (Button) view.findViewById(R.id.button04);
	
			// home_view_index1 marks the current page and home_view_index2 the others.
			if (position == 0) {
				button1.setBackgroundResource(R.drawable.home_view_index1);
			} else {
				button1.setBackgroundResource(R.drawable.home_view_index2);
			}
	
			if (position == 1) {
				button2.setBackgroundResource(R.drawable.home_view_index1);
			} else {
				button2.setBackgroundResource(R.drawable.home_view_index2);
			}
	
			if (position == 2) {
				button3.setBackgroundResource(R.drawable.home_view_index1);
			} else {
				button3.setBackgroundResource(R.drawable.home_view_index2);
			}
			
			if (position == 3) {
				button4.setBackgroundResource(R.drawable.home_view_index1);
			} else {
				button4.setBackgroundResource(R.drawable.home_view_index2);
			}
			
			try {
				if (position == ALBUMS_PAGE_INDEX){
					((MainActivity)getActivity()).menuListAdapter.setSelectedItem(MenuListAdapter.MENU_ALBUMS);
				} else if (position == VIDEOS_PAGE_INDEX){
					((MainActivity)getActivity()).menuListAdapter.setSelectedItem(MenuListAdapter.MENU_VIDEOS);
				}  else if (position == LYRICS_PAGE_INDEX){
					((MainActivity)getActivity()).menuListAdapter.setSelectedItem(MenuListAdapter.MENU_LYRICS);
				} else {
					((MainActivity)getActivity()).menuListAdapter.setSelectedItem(MenuListAdapter.MENU_TRACKS);
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Fades the image view out, swaps its background to the given resource when the fade-out ends,
	 * then fades it back in.
	 */
	public static void changeImageViewAnimated(final Context context,
			final ImageView imageView, final int new_image) {

		final Animation anim_out = AnimationUtils.loadAnimation(context, 
				android.R.anim.fade_out);
		final Animation anim_in = AnimationUtils.loadAnimation(context, 
				android.R.anim.fade_in);
		anim_out.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				imageView.setBackgroundResource(new_image);
				anim_in.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationEnd(Animation animation) {}
				});
				imageView.startAnimation(anim_in);
			}
		});
		imageView.startAnimation(anim_out);
	}

	/**
	 * Reports an analytics view, where failures are ignored, then clears the response flag and
	 * requests the albums. The result reaches dataLoaded as a list of Album.
	 */
	void getAlbums(String sortOption) {
		try {
			StatsManager.getInstance().sendGoogleAnalyticsView(GoogleAnalyticsEvents.ExploreScreen + ": " + GoogleAnalyticsEvents.Albums);
		} catch (Exception e) {			
		}
        albumsAdapter.setResponse0Gotten(false);
        Artist artist = Artist.getInstance(DataManager.getInstance().getLanguage());
        DataManager.getInstance().getArtistAlbums(artist, this, albumsAdapter, 0, 1, "popular");
	}
	
	/**
	 * Same pattern for tracks; the result feeds both the tracks page and the lyrics page in
	 * dataLoaded.
	 */
	void getTracks(String sortOption) {
		try {
			StatsManager.getInstance().sendGoogleAnalyticsView(GoogleAnalyticsEvents.ExploreScreen + ": " + GoogleAnalyticsEvents.Tracks);
		} catch (Exception e) {			
		}
        tracksAdapter.setResponse0Gotten(false);
        Artist artist = Artist.getInstance(DataManager.getInstance().getLanguage());
        DataManager.getInstance().getAllTracksByArtist(artist, this, "popular");
        
	}
	
	/**
	 * Videos reset three response flags before the request; dataLoaded sets all three again when
	 * no video comes back.
	 */
	void getVideos(String sortOption) {
		try {
			StatsManager.getInstance().sendGoogleAnalyticsView(GoogleAnalyticsEvents.ExploreScreen + ": " + GoogleAnalyticsEvents.Videos);
		} catch (Exception e) {			
		}
		videosAdapter.setResponse0Gotten(false);
		videosAdapter.setResponse1Gotten(false);
		videosAdapter.setResponse2Gotten(false);
        Artist artist = Artist.getInstance(DataManager.getInstance().getLanguage());
        DataManager.getInstance().getArtistVideosById(artist.getArtistId(), this, "popular");
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Returns 0 if viewFlow is not yet created, since the exception is caught.
	 */
	public int getDisplayViewIdex() {
		int index = 0;
		try {
			index = viewFlow.getSelectedItemPosition();
		} catch (Exception e) {}
		return index;
	}
	
	/**
	 * Only takes effect if called before onCreateView, which reads postion to choose the first
	 * page.
	 */
	public void setPostion(int postion) {
		this.postion = postion;
	}
	
	// Display a particular page
	public void displayView(int view_index) {
		// Steps one page at a time until the selection equals the target; going from 0 to 3 takes
		// three +1 steps. The loop ends only if postViewSwitched updates getSelectedItemPosition
		// before the next check.
		if (viewFlow.getSelectedItemPosition() < view_index){
			while (viewFlow.getSelectedItemPosition() < view_index ) {
				viewFlow.postViewSwitched(1);
			}
		} else if (viewFlow.getSelectedItemPosition() > view_index){
			while (viewFlow.getSelectedItemPosition() > view_index){
				viewFlow.postViewSwitched(-1);
			}
		}
	}
	
	/**
	 * Shows a connection toast when offline. Otherwise it hands the list and start index to
	 * SharedPlayer, opens the player, and sets play mode 0 if shuffle was on. All exceptions are
	 * swallowed.
	 */
	public void playTracks(ArrayList<Track> tracks, int startIndex){
		try {
			if (!ConnexionManager.isConnectedOnInternet(getActivity()))
	            MyToast.showToast(getActivity(), getString(R.string.checkConnection), Toast.LENGTH_SHORT);
	        else {
	        	final SharedPlayer player = SharedPlayer.getInstance();
				player.playTracks(tracks, startIndex, GoogleAnalyticsEvents.StreamATrackFromExploreAction);
				((MainActivity) getActivity()).startPlayer();
	        	if (SharedPlayer.getInstance().isShuffleOn()){
					SharedPlayer.getInstance().setPlayMode(0);
				}
	        }
		} catch (Exception e) {}
	}
	
	/**
	 * Video version of playTracks, with the same connection check and shuffle reset.
	 */
	public void playVideos(ArrayList<Video> tracks, int startIndex){
		try {
			if (!ConnexionManager.isConnectedOnInternet(getActivity()))
	            MyToast.showToast(getActivity(), getString(R.string.checkConnection), Toast.LENGTH_SHORT);
	        else {
	        	final SharedPlayer player = SharedPlayer.getInstance();
				player.playVideos(tracks, startIndex, GoogleAnalyticsEvents.StreamATrackFromExploreAction);
				((MainActivity) getActivity()).startPlayer();
	        	if (SharedPlayer.getInstance().isShuffleOn()){
					SharedPlayer.getInstance().setPlayMode(0);
				}
	        }
		} catch (Exception e) {}
	}
	
	/**
	 * ViewFlow subclass whose interception returns true when ViewFlow would intercept; otherwise
	 * it dispatches the event itself and returns that result.
	 */
	public class MusicViewFlow extends ViewFlow{

		public MusicViewFlow(Context context) {
			super(context);
		}
	
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return super.onInterceptTouchEvent(ev) ? true : dispatchTouchEvent(ev);
		}		
	}
	
	public void displayAlbumsForArtistAtPosition(int position){}

	/**
	 * Issued with nextAction at -1, so dataLoaded swaps albumsListView to the album's tracks.
	 */
	public void displayTracksForAlbum(final Album album) {
		DataManager.getInstance().getAlbumById(album, this);
	}

	/**
	 * Routes each result by its type. For Album and list results, a pending nextAction takes
	 * priority over display. An empty list matches no branch, and lists of New are ignored. Every
	 * non-null result ends by closing the progress dialog.
	 */
	@Override
	public void dataLoaded(Object data) {
		// A null result is reported as UNKNOWN_ERROR, which also closes the dialog.
		if (data == null){
			dataLoadingError(Constants.UNKNOWN_ERROR);
			
		} else {
			if (data instanceof Album){
				// Stored before branching, so the default branch below can read the album's
				// tracks.
				nextActionAlbum = (Album) data;
				if (nextAction == PLAY_ACTION){
					SharedPlayer.getInstance().playAlbum((Album) data, ((Album)data).getTracks(), 0, GoogleAnalyticsEvents.StreamATrackFromExploreAction);
					((MainActivity) getActivity()).startPlayer();
					nextAction = -1;
				} else if (nextAction == DOWNLOAD_ACTION || nextAction == ADD_TO_PLAYLIST){
					// For download and add-to-playlist, this method only clears the pending
					// action.
					nextAction = -1;
				} else {
					// Default case, reached from displayTracksForAlbum: the albums page now lists
					// this album's tracks until onBack restores it.
					albumsListView.setAdapter(albumTracksAdapter);
					albumTracksAdapter.setTracks(nextActionAlbum.getTracks());
				}
			} else if (data instanceof Lyrics){
				// Covers both the first load after a row click and reloads from the language
				// labels.
				Lyrics lyrics = (Lyrics) data;
				showLyrics(lyrics);
				nextAction = -1;
			} else if (data instanceof ArrayList){
				// While an action is pending, any list result is consumed by it whatever its item
				// type; PLAY_ACTION plays the list as nextActionArtist's tracks.
				if (nextAction == PLAY_ACTION){
					SharedPlayer.getInstance().playArtist(nextActionArtist, (ArrayList <Track>)data, 0, GoogleAnalyticsEvents.StreamATrackFromExploreAction);
					nextAction = -1;
				} else if (nextAction == DOWNLOAD_ACTION){
					nextAction = -1;
				} else if (nextAction == ADD_TO_PLAYLIST){
					nextAction = -1;
				} else if (nextAction == ADD_TRACK_TO_PLAYLIST){
					nextAction = -1;
				} else if ( ( (ArrayList)data ).size() > 0 && ( (ArrayList)data ).get(0) instanceof New) {
				} else if (((ArrayList)data).size() > 0 && ((ArrayList)data).get(0) instanceof Album ){
					// The element type is checked only on the first item before the cast; an
					// adapter exception is ignored.
					try {
						ArrayList<Album> albums = (ArrayList) data;
						albumsAdapter.setAlbumsList(albums, false);
					} catch (Exception e) {}
				} else if (((ArrayList)data).size() > 0 && ((ArrayList)data).get(0) instanceof Track &&
						! (((ArrayList)data).get(0) instanceof Video)){
					// One track response feeds both the tracks page and the filtered lyrics page.
					showArtistTracks((ArrayList<Track>) data);
					showLyricsTracks((ArrayList<Track>) data);
				} else if (((ArrayList)data).size() > 0 && ((ArrayList)data).get(0) instanceof Video){
					ArrayList<Video> videos = (ArrayList<Video>) data;
					// A list holding exactly one Video whose id is null counts as no videos: the
					// three flags are set and the list is cleared. A one-item list with an id is
					// shown normally.
					if (videos != null && (videos.size() != 1 || videos.get(0).getId() != null )) {
						try {
							videosAdapter.setVideosList(videos, true,false);
						} catch (Exception e) {}
					} else {
						videosAdapter.setResponse0Gotten(true);
						videosAdapter.setResponse1Gotten(true);
						videosAdapter.setResponse2Gotten(true);
						videosAdapter.setVideosList(null, true,false);
					}
				}
			}
			
			// Runs for every non-null result, including lists that match no branch.
			MyProgressDialog.cancelProgressDialog();
		}
	}

	/**
	 * Errors from the adapter are ignored, so a failed update leaves the previous list shown.
	 */
	private void showArtistTracks(ArrayList<Track> tracksList) {
		try {
			tracksAdapter.setTracks(tracksList);
		} catch (Exception e) {}
	}
	
	
	/**
	 * Keeps only the tracks flagged by isLyricsAr. For example, five tracks with two flagged give
	 * two rows; none flagged hides the list and shows the no-content text.
	 */
	public void showLyricsTracks(ArrayList<Track> tracks) {
		try {
			ArrayList<Track> lyricsTracks = new ArrayList<Track>();
			for(Track track : tracks) {
				if(track.isLyricsAr()) {
					lyricsTracks.add(track);
				}
			}
			if(lyricsTracks != null && lyricsTracks.size() > 0) {
				noContentTextView.setVisibility(View.GONE);
				lyricsTracksListView.setVisibility(View.VISIBLE);

				lyricsTracksAdapter.setTracks(lyricsTracks);
			} else {
				lyricsTracksListView.setVisibility(View.GONE);
				noContentTextView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * PLAY_ACTION makes dataLoaded play the fetched album from its first track and open the
	 * player.
	 */
	public void playAlbum(Album album){
		try {
			nextAction = PLAY_ACTION;
			MyProgressDialog.showProgressDialog(getActivity(), "", getString(R.string.loading));
			DataManager.getInstance().getAlbumById(album, this);
		} catch (Exception e) {}
	}
	
	/**
	 * The album is kept in nextActionAlbum, and dataLoaded clears ADD_TO_PLAYLIST when the album
	 * arrives.
	 */
	public void addAlbumToPlaylist(Album album){
		nextAction = ADD_TO_PLAYLIST;
		nextActionAlbum = album;
		MyProgressDialog.showProgressDialog(getActivity(), "", getString(R.string.loading));
		DataManager.getInstance().getAlbumById(album, this);
	}
	
	/**
	 * The string stored under "MyCredentials" in private preferences, empty if absent, goes to
	 * PlaylistsManager; the result arrives through dataLoaded.
	 */
	public void createPlayListByAlbum(Album album){
		SharedPreferences prefs = getActivity().getSharedPreferences("MyPreferences", Activity.MODE_PRIVATE);
		MyProgressDialog.showProgressDialog(getActivity(), "", getString(R.string.loading));
		PlaylistsManager.getInstance().createPlayListByAlbum(album, prefs.getString("MyCredentials", ""), this);
	}
	
	public void addTrackToPlaylist(Track track){
		try {
			// The track is kept in nextActionTrack; the playlists result is a list, which
			// dataLoaded consumes under ADD_TRACK_TO_PLAYLIST.
			nextAction = ADD_TRACK_TO_PLAYLIST;
			nextActionTrack = track;
			MyProgressDialog.showProgressDialog(getActivity(), "", getString(R.string.loading));
			// Get the playlists the track can be added to
			SharedPreferences prefs = getActivity().getSharedPreferences("MyPreferences", Activity.MODE_PRIVATE);
			PlaylistsManager.getInstance().getPlayListsForAdding(prefs.getString("MyCredentials", ""), this, true);
		} catch (Exception e) {}
	}
	
	/**
	 * The album is kept in nextActionAlbum, and dataLoaded clears DOWNLOAD_ACTION when the album
	 * arrives.
	 */
	public void getAlbumToBeDownload(Album album){
		try {
			nextAction = DOWNLOAD_ACTION;
			nextActionAlbum = album;
			MyProgressDialog.showProgressDialog(getActivity(), "", getString(R.string.loading));
			DataManager.getInstance().getAlbumById(album, this);
		} catch (Exception e) {}
	}
	
	/**
	 * Shows a toast for the error code only while the activity window has focus. Timeout and
	 * connection errors close the dialog and return early; parsing and unknown errors fall through
	 * to the final cancel. Every path closes the dialog, including a failed getActivity call,
	 * whose exception is caught.
	 */
	@Override
	public void dataLoadingError(int errorCode) {
		try {
			if (errorCode == Constants.CONNECTION_TIMEOUT_ERROR && getActivity().hasWindowFocus()){
			    MyProgressDialog.cancelProgressDialog();
			    MyToast.showToast(getActivity(), getString(R.string.connectionTimeoutError), Toast.LENGTH_SHORT);
			    return;
			} else if (errorCode == Constants.CONNECTION_ERROR && getActivity().hasWindowFocus()) {
			    MyProgressDialog.cancelProgressDialog();
			    MyToast.showToast(getActivity(), getString(R.string.connectionError), Toast.LENGTH_SHORT);
			    return;
			} else if (errorCode == Constants.DATA_PARSING_ERROR && getActivity().hasWindowFocus()) {
				MyToast.showToast(getActivity(), getString(R.string.dataParsingError), Toast.LENGTH_SHORT);
			} if (errorCode == Constants.UNKNOWN_ERROR && getActivity().hasWindowFocus()) {
				MyToast.showToast(getActivity(), getString(R.string.unknownError), Toast.LENGTH_SHORT);
			} 
		} catch (Exception e) {
				e.printStackTrace();
		}
		MyProgressDialog.cancelProgressDialog();
	}
	
	/**
	 * Passes the back press to the hosting activity, ignoring any error.
	 */
	public void onBackPressed() {
		try {
			getActivity().onBackPressed();
		} catch (Exception e) {}
	}

	/**
	 * Returns true when it handled back itself. It leaves the lyrics text for the lyrics list
	 * whenever that list is hidden, which also happens when no track had lyrics, or returns from
	 * an album's tracks to the albums list.
	 */
	public boolean onBack() {
		boolean handled = true; 
		if (lyricsTracksListView.getVisibility() == View.GONE){
			lyricsView.setVisibility(View.GONE);
			noContentTextView.setVisibility(View.GONE);
			lyricsTracksListView.setVisibility(View.VISIBLE);
		} else if (albumsListView.getAdapter() instanceof HomeTracksAdapter){
			albumsListView.setAdapter(albumsAdapter);
			albumsAdapter.notifyDataSetChanged();
		} else {
			handled = false;
		} 
		return handled;
	}

	/**
	 * Shows lyrics in the WebView and hides the lyrics list, the loading indicators and, when
	 * there is text, the no-content label. It also highlights the label of the loaded language.
	 * Any exception is swallowed.
	 */
	private void showLyrics(Lyrics lyrics) {
		try {
			lyricsView.setVisibility(View.VISIBLE);
			lyricsTracksListView.setVisibility(View.GONE);
			
			// Colour value 0 gives the WebView a transparent background.
			lyricsView.setBackgroundColor(0);
			WebSettings webSettings = lyricsView.getSettings();
		    webSettings.setTextSize(WebSettings.TextSize.NORMAL);
	        // Missing lyrics text becomes an empty string, so the markup and loading steps still
	        // run.
	        String lyricsText = lyrics.getLyrics() != null ? lyrics.getLyrics() : "";
	        // Turn text between pairs of asterisks into bold text; an unpaired one stays as it is
	        while (lyricsText.indexOf("*") > -1){
	        	int startPos = lyricsText.indexOf("*");
	        	int endPos = lyricsText.indexOf("*", startPos + 1);
	        	if (endPos < 0)
	        		break;
	        	// Example: "a *b* c *d" becomes "a <b>b</b> c *d". Each pass converts the first
	        	// remaining pair, and the unpaired asterisk ends the loop.
	        	lyricsText = lyricsText.substring(0, startPos) + "<b>" + lyricsText.substring(startPos + 1, endPos) + "</b>" + 
	        					lyricsText.substring(endPos + 1, lyricsText.length());  
	        }
	        
	    	// The lyrics are wrapped in a full-width, centred table, with two line breaks after
	    	// it.
	    	String summary = "<html><head></head><body><table width=\"100%\"><tr><td align=center width=\"100%\" "
	    			+"style='text-align:center; width: 100%;'>" + lyricsText + "</td></tr></table><br/><br/></body></html>";

	    	lyricsView.setVisibility(View.VISIBLE);
	        // With a null base URL, the HTML is loaded as UTF-8 data.
	        lyricsView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
	        
	        ProgressBar lyrics_loading_progress_bar = (ProgressBar) getView().findViewById(R.id.lyrics_loading_progress_bar);
	    	lyrics_loading_progress_bar.setVisibility(View.GONE);
	    	
	    	TextView lyrics_loading_textview = (TextView) getView().findViewById(R.id.lyrics_loading_textview);
	    	lyrics_loading_textview.setVisibility(View.GONE);
	    	
	        // Looks up the same view as the noContentTextView field; lyrics of two characters or
	        // fewer count as empty.
	        TextView noContentTextView = (TextView) getView().findViewById(R.id.no_lyrics_text);
	        if(lyrics != null && lyrics.getLyrics() != null && lyrics.getLyrics().length() > 2) {
	        	noContentTextView.setVisibility(View.GONE);
	        }
	        else {
	        	noContentTextView.setVisibility(View.VISIBLE);
	        }
	        
	        // All three labels are first reset to the same inactive colour; the loaded language is
	        // then drawn white.
	        frensh_action_sort_textview.setTextColor(Color.parseColor("#888888"));
	        engish_action_sort_textview.setTextColor(Color.parseColor("#888888"));
	        arabic_action_sort_textview.setTextColor(Color.parseColor("#888888"));
	        
	        // Any language other than "en" or "fr", including null, highlights the Arabic label.
	        if ("en".equals(lyrics.getLanguage())){
	        	engish_action_sort_textview.setTextColor(Color.WHITE);
	        } else if ("fr".equals(lyrics.getLanguage())){
	        	frensh_action_sort_textview.setTextColor(Color.WHITE);
	        } else {
	        	arabic_action_sort_textview.setTextColor(Color.WHITE);
	        }
		} catch (Exception e) {}
    }
	
	public void playVideoFortrack(Track currenttrack){}
	
	public void displayAllVideos(){}
	
	//Sets an OnTouch listener on to swallow all clicks in views below
	public void setOnTouchListner(View v, OnTouchListener onTouchListener){
		// Recurses through a view tree. Every view except the four page layouts gets the touch
		// listener, and nested LinearLayout and RelativeLayout children also get a click listener
		// that does nothing.
		if (v != tracks_list_layout && v != albums_list_layout && v != videos_list_layout && v != lyrics_list_layout) {
			if (v instanceof LinearLayout || v instanceof RelativeLayout) {
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
			}

			v.setOnTouchListener(onTouchListener);
		}

		// Recursion stops at ListView, so its rows are not given listeners; the ListView itself
		// still receives the touch listener through the branch above.
		if (v instanceof ViewGroup && !(v instanceof ListView)) {
			ViewGroup viewGroup = (ViewGroup) v;
			for (int i = 0, n = viewGroup.getChildCount(); i < n; i++) {
				View view = viewGroup.getChildAt(i);
				setOnTouchListner(view, onTouchListener);
			}
		}
	}
	
	/**
	 * Sizes each list to the screen height minus the visible mini player minus a fixed strip.
	 * Example at density 2 with a 1920 px screen and a 120 px mini player: 1800 - 240 = 1560 px
	 * for most lists, and 1800 - 140 = 1660 px for the lyrics list.
	 */
	public void setListViewsLayoutParams(View view){
		int miniPlayerHeight = 0;
		if (((MainActivity) getActivity()).isMiniPlayerVisible()){
			miniPlayerHeight = ((MainActivity) getActivity()).getMiniPlayerHeight();
		}
		Resources resources = getResources();
		int availableFlowLayoutHeight = resources.getDisplayMetrics().heightPixels - miniPlayerHeight;
		
		// The views are found again here, and the list and WebView fields are reassigned to the
		// same views.
		albumsListView = (ListView) view.findViewById(R.id.albumsListView);
		MarginLayoutParams albumsListViewLayoutParams= (MarginLayoutParams) albumsListView.getLayoutParams();
		// A bottom margin of -verticalScroll lets the list extend below its parent by the header
		// distance, so it still fills the screen when the layouts are scrolled to -verticalScroll.
		albumsListViewLayoutParams.bottomMargin = -verticalScroll;
		int deltaHeight = availableFlowLayoutHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, resources.getDisplayMetrics());
		albumsListViewLayoutParams.height = deltaHeight;
		albumsListView.setLayoutParams(albumsListViewLayoutParams);

		tracksListView = (ListView) view.findViewById(R.id.tracksListView);
		MarginLayoutParams tracksListViewLayoutParams= (MarginLayoutParams) tracksListView.getLayoutParams();
		tracksListViewLayoutParams.bottomMargin = -verticalScroll;
		deltaHeight = availableFlowLayoutHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, resources.getDisplayMetrics());
		tracksListViewLayoutParams.height = deltaHeight;
		tracksListView.setLayoutParams(tracksListViewLayoutParams);
	
		lyricsTracksListView = (ListView) view.findViewById(R.id.lyrics_tracks_listview);
		MarginLayoutParams lyricsTracksListViewLayoutParams= (MarginLayoutParams) lyricsTracksListView.getLayoutParams();
		lyricsTracksListViewLayoutParams.bottomMargin = -verticalScroll;
		// The lyrics track list subtracts 70 dp instead of 120 dp, so it is 50 dp taller than the
		// other lists.
		deltaHeight = availableFlowLayoutHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, resources.getDisplayMetrics());
		lyricsTracksListViewLayoutParams.height = deltaHeight;
		lyricsTracksListView.setLayoutParams(lyricsTracksListViewLayoutParams);
	
		lyricsView = (WebView) view.findViewById(R.id.lyrics_webview);
		MarginLayoutParams lyricsViewLayoutParams= (MarginLayoutParams) lyricsView.getLayoutParams();
		lyricsViewLayoutParams.bottomMargin = -verticalScroll;
		deltaHeight = availableFlowLayoutHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, resources.getDisplayMetrics());
		lyricsViewLayoutParams.height = deltaHeight;
		lyricsView.setLayoutParams(lyricsViewLayoutParams);

		videosListView = (ListView) view.findViewById(R.id.videosListView);
		MarginLayoutParams videosListViewLayoutParams= (MarginLayoutParams) videosListView.getLayoutParams();
		videosListViewLayoutParams.bottomMargin = -verticalScroll;
		deltaHeight = availableFlowLayoutHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, resources.getDisplayMetrics());
		videosListViewLayoutParams.height = deltaHeight;
		videosListView.setLayoutParams(videosListViewLayoutParams);
	}


}
