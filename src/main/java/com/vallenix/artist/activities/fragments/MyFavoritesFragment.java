/*
 * Shows the user's saved likes in one list and lets them jump between album, track and video
 * sections and play or open any item. Likes are requested from BillingManager with this fragment
 * as the callback, and the reply is sorted and handed to a LikableAdapter. A touch listener spread
 * over the page's child views drags favorites_list_layout vertically, so the header opens as the
 * content slides down and collapses as it slides up. Drag steps go through scrollBy, which
 * disables the adapter, and every release ends in scrollTop or scrollBottom, which re-enable it
 * 200 ms later.
 */
package com.vallenix.artist.activities.fragments;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.adapters.LikableAdapter;
import com.vallenix.artist.managers.BillingManager;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Like;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.Video;
import com.vallenix.artist.model.utils.GoogleAnalyticsEvents;
import com.vallenix.artist.utils.ConnexionManager;
import com.vallenix.artist.utils.SharedPlayer;
import com.vallenix.artist.views.MyToast;

import fm.elissa.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements DataLoadCallback so the reply to getSavedLikes arrives in dataLoaded or
 * dataLoadingError.
 */
public class MyFavoritesFragment extends Fragment implements DataManager.DataLoadCallback {

	public static final String TAG="MyFavoritesFragment";

	ListView favoritesListView;
	LikableAdapter likableAdapter;

	TextView albums_action_textview;
	TextView tracks_action_textview;
	TextView videos_action_textview;
	RelativeLayout home_view_title_layout;
	RelativeLayout favorites_list_layout;
	RelativeLayout favorites_list_title_layout;
	TextView favorites_list_section_title_textview;

	/**
	 * Pixel size of 154 dp, the full travel of the header: favorites_list_layout's scrollY runs
	 * from 0 when collapsed to -verticalScroll when fully open.
	 */
	int verticalScroll;

	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_favorites_view, container, false);
		initView(view);
		// Must follow initView, since getLikes uses the adapter and the three section labels that
		// initView assigns.
		getLikes();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Empties the adapter and clears its response flag before requesting, so the callbacks are
	 * what set them again; the Albums label is highlighted because a fresh list starts at the top.
	 */
	public void getLikes() {
		likableAdapter.setLikesList(null);
		likableAdapter.setResponse0Gotten(false);

		albums_action_textview.setTextColor(Color.WHITE);
		tracks_action_textview.setTextColor(Color.parseColor("#888888"));
		videos_action_textview.setTextColor(Color.parseColor("#888888"));

		BillingManager.getInstance().getSavedLikes(this);
	}
	@Override
	public void dataLoaded(Object object) {
		try {
			if(object instanceof ArrayList<?>) {
				ArrayList<Like> likes = (ArrayList<Like>)object;
				// A new Like is passed as the Comparator, so Like defines the order of the list.
				Collections.sort(likes, new Like()); 

				likableAdapter.setLikesList(likes);
				// An empty list still reaches the adapter, and the flag is also set so it knows
				// the answer came back with nothing.
				if(((ArrayList<Like>)object).size()==0) {
					likableAdapter.setResponse0Gotten(true);
				}
			}
			else {
				// Any reply that is not an ArrayList is treated as an answer with no likes.
				likableAdapter.setResponse0Gotten(true);
			}
		}
		catch(Exception e) {

		}
	}
	@Override
	public void dataLoadingError(int errorType) {
		// A failed load also marks the response as received, leaving the list without likes.
		likableAdapter.setResponse0Gotten(true);
	}

	private void initView(final View view) {
	  	// For example, at a density of 2 this gives 308 px.
	  	verticalScroll = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 154, getResources().getDisplayMetrics());

		home_view_title_layout = (RelativeLayout) view.findViewById(R.id.home_view_title_layout);

		favorites_list_layout = (RelativeLayout) view.findViewById(R.id.favorites_list_layout);
		favorites_list_section_title_textview = (TextView) view.findViewById(R.id.favorites_list_section_title_textview);
		favorites_list_title_layout = (RelativeLayout) view.findViewById(R.id.favorites_list_title_layout);
		favoritesListView = (ListView) view.findViewById(R.id.favoritesListView);
		// The adapter reports to this fragment as well, and gets a header row, so like i sits at
		// list position i+1.
		likableAdapter =  new LikableAdapter(getActivity());
		likableAdapter.setDataLoadCallback(this);
		likableAdapter.addHeader();
		favoritesListView.setAdapter(likableAdapter);

		albums_action_textview = (TextView) view.findViewById(R.id.albums_action_textview);
		tracks_action_textview = (TextView) view.findViewById(R.id.tracks_action_textview);
		videos_action_textview = (TextView) view.findViewById(R.id.videos_action_textview);

		albums_action_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only when likes have loaded; the Albums section is reached by jumping to the
				// very top.
				if(likableAdapter!=null && likableAdapter.getLikesList()!=null) {
					favoritesListView.setSelection(0);
				}
				albums_action_textview.setTextColor(Color.WHITE);
				tracks_action_textview.setTextColor(Color.parseColor("#888888"));
				videos_action_textview.setTextColor(Color.parseColor("#888888"));
			}
		});

		tracks_action_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finds the first like that is a Track but not a Video; if there is none, the list
				// stays where it is but the label is still highlighted.
				int selectedTrackPosition = -1;
				if(likableAdapter!=null && likableAdapter.getLikesList()!=null) {
					for(int i=0;i<likableAdapter.getLikesList().size(); i++) {
						if(likableAdapter.getLikesList().get(i).getLikable() instanceof Track && !(likableAdapter.getLikesList().get(i).getLikable() instanceof Video)) {
							selectedTrackPosition =i;
							break;
						}
					}

					// The +1 offset skips the header row added in initView.
					if(selectedTrackPosition >-1)
						favoritesListView.setSelection(selectedTrackPosition+1);
				}

				albums_action_textview.setTextColor(Color.parseColor("#888888"));
				tracks_action_textview.setTextColor(Color.WHITE);
				videos_action_textview.setTextColor(Color.parseColor("#888888"));
			}
		});

		videos_action_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same search as for tracks, but for the first Video in the list.
				int selectedVideoPosition = -1;
				if(likableAdapter!=null && likableAdapter.getLikesList()!=null) {
					for(int i=0;i<likableAdapter.getLikesList().size(); i++) {
						if(likableAdapter.getLikesList().get(i).getLikable() instanceof Video) {
							selectedVideoPosition =i;
							break;
						}
					}
					if(selectedVideoPosition >-1)
						favoritesListView.setSelection(selectedVideoPosition+1);
				}

				albums_action_textview.setTextColor(Color.parseColor("#888888"));
				tracks_action_textview.setTextColor(Color.parseColor("#888888"));
				videos_action_textview.setTextColor(Color.WHITE);
			}
		});

		favoritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) 
			{
				// Filters out the header row, whose item is not a Like.
				if(likableAdapter.getItem(position) instanceof Like) {
					Like selectedlike = (Like) likableAdapter.getItem(position);
					if(selectedlike.getLikable() instanceof Track && !(selectedlike.getLikable() instanceof Video)) {
						try {
							Track selectedTrack = (Track) selectedlike.getLikable();
							// Builds the queue from every non-video track in list order and starts
							// at the tapped one, e.g. likes [Album, Track A, Video V, Track B],
							// tapping Track B gives queue [A, B] and start 1.
							ArrayList<Track> tracks = new ArrayList<Track>();
							for(Like like : likableAdapter.getLikesList()) {
								if(like.getLikable() instanceof Track && !(like.getLikable() instanceof Video)) {
									tracks.add((Track) like.getLikable());
								}
							}
							playTracks(tracks, tracks.indexOf(selectedTrack));
						}catch(Exception e){}
					} 
					else if(selectedlike.getLikable() instanceof Video) {
						try {
							Video selectedVideo = (Video) selectedlike.getLikable();
							// Video queue built the same way, from every Video like in list order.
							ArrayList<Video> videos = new ArrayList<Video>();
							for(Like like : likableAdapter.getLikesList()) {
								if(like.getLikable() instanceof Video) {
									videos.add((Video) like.getLikable());
								}
							}
							playVideos(videos, videos.indexOf(selectedVideo));
						}catch(Exception e){}
					} 
					else if(selectedlike.getLikable() instanceof Album) {
						try {
							Album selectedAlbum = (Album) selectedlike.getLikable();
							// Albums open in MainActivity's albums view with all liked albums,
							// positioned at the tapped one.
							ArrayList<Album> albums = new ArrayList<Album>();
							for(Like like : likableAdapter.getLikesList()) {
								if(like.getLikable() instanceof Album) {
									albums.add((Album) like.getLikable());
								}
							}
							((MainActivity)getActivity()).displayAlbumsView(albums, albums.indexOf(selectedAlbum));
						}catch(Exception e){}
					}
				}
			}
		});

		// A drag anywhere on the page moves the header, as on the other screens.
		setOnTouchListner(favorites_list_layout, onTouchListener);
		// Puts the header in a known state at creation: if it is already at scroll 0 and visible,
		// this only re-enables the adapter after 200 ms; otherwise it collapses it.
		scrollTop();
	}

	public void playTracks(ArrayList<Track> tracks, int start) {
		try {
			// When offline the user gets a toast and nothing is played.
			if(!ConnexionManager.isConnectedOnInternet(getActivity())) {
				MyToast.showToast(getActivity(), getString(R.string.checkConnection), Toast.LENGTH_SHORT);
			}
			else {
				SharedPlayer sharedPlayer = SharedPlayer.getInstance();
				// The shared player is given the whole queue and the start index; the player
				// screen is then shown through MainActivity.
				sharedPlayer.playTracks(tracks, start, GoogleAnalyticsEvents.StreamATrackFromExploreAction);
				((MainActivity)getActivity()).startPlayer();
			}
		}catch(Exception e){}
	}

	public void playVideos(ArrayList<Video> videos, int start) {
		try {
			if(!ConnexionManager.isConnectedOnInternet(getActivity())) {
				MyToast.showToast(getActivity(), getString(R.string.checkConnection), Toast.LENGTH_SHORT);
			}
			else {
				SharedPlayer sharedPlayer = SharedPlayer.getInstance();
				sharedPlayer.playVideos(videos, start, GoogleAnalyticsEvents.StreamATrackFromExploreAction);
				((MainActivity)getActivity()).startPlayer();
			}
		}catch(Exception e){}
	}

	/**
	 * Delegates to the host activity; any exception, such as the fragment being detached, is
	 * caught and dropped.
	 */
	public void onBackPressed() {
		try {
			getActivity().onBackPressed();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Cleared by scrollBy while the header is being dragged and set again 200 ms after scrollTop
	 * or scrollBottom.
	 */
	boolean listViewClickable = true;

	/**
	 * One listener object is shared by all views it is attached to, so its fields carry gesture
	 * state across views: historicY is the ACTION_DOWN position, lastY the previous event's
	 * position, firstElementVisible is sampled at ACTION_DOWN, and scrollDone marks a release that
	 * snapped the header.
	 */
	public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		float historicX;
		float historicY;
		float deltaX;
		float deltaY;
		float lastX;
		float lastY;
		boolean firstElementVisible = false;
		boolean scrollDone = false;	

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int delta = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			int scrollPosY = favorites_list_layout.getScrollY();

			// These deltas are taken from the ACTION_DOWN position before the switch and give the
			// gesture's direction; a move scrolls by the step since the last event. On ACTION_DOWN
			// they are stale and get reset.
			deltaX = historicX-event.getX();
			deltaY = historicY-event.getY();

			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				Log.e("onTouchListner", "ACTION_DOWN");
				historicX = event.getX();
				historicY = event.getY();

				lastX = historicX;
				lastY = historicY;
				
				// For a list or grid, the first row being visible counts as being at the top; for
				// any other view, a scrollY of 0 does.
				if(v instanceof ListView) {
					firstElementVisible=((ListView) v).getFirstVisiblePosition()==0 ? true:false;
				} else if(v instanceof GridView){
					firstElementVisible=((GridView)v).getFirstVisiblePosition()==0 ? true:false;					
				} else {
					firstElementVisible=v.getScrollY()==0 ? true:false;
				}
				scrollDone = false;
				// Returning false lets the touched view handle the press as usual, such as a list
				// item click.
				return false;
			case MotionEvent.ACTION_MOVE:
				Log.e("onTouchListner", "ACTION_MOVE");

				if(!scrollDone)
				{
					// Only vertical movement matters; horizontal deltas are tracked but never
					// tested.
					if(Math.abs(deltaY)>0)
					{
						// Pulling down while the content shows its first row moves the header
						// open, unless it is already fully open with the title visible.
						if(deltaY<0 && firstElementVisible && (scrollPosY>-verticalScroll || home_view_title_layout.getVisibility()!=View.VISIBLE)) 
						{
							if(scrollPosY==-verticalScroll) scrollPosY++;
							// Moves by the step since the last event, clamped so scrollY cannot
							// pass -verticalScroll, e.g. verticalScroll 308, scrollY -300, step
							// -20 gives max(-8, -20) = -8, landing on -308.
							scrollBy(Math.max(-scrollPosY-verticalScroll,(int)(lastY-event.getY()) ));
							scrollDone = false;
							lastX = event.getX();
							lastY = event.getY();
							return true;
						}

						else if(deltaY>0 && (scrollPosY<0 || home_view_title_layout.getVisibility()!=View.VISIBLE))
						{
							if(scrollPosY==0) scrollPosY--;

							// Pushing up while the header is partly open closes it by the step,
							// clamped so scrollY cannot pass 0, e.g. scrollY -10 and step 25 gives
							// min(10, 25) = 10.
							scrollBy(Math.min(-scrollPosY,(int)(lastY-event.getY())));
							scrollDone = false;
							lastX = event.getX();
							lastY = event.getY();
							return true;
						}
						else if(scrollPosY<0 && firstElementVisible){
							// With the header partly open and the first row visible, the move is
							// consumed so the touched view does not scroll as well.
							return true;
						}
					}	
				}
				break;

			case MotionEvent.ACTION_UP:
				// Read again because ACTION_MOVE may have scrolled since the value taken at the
				// start of this call.
				scrollPosY = favorites_list_layout.getScrollY();

				Log.e("onTouchListner", "ACTION_UP");
				// If the finger came back to its start point, the direction since the last move is
				// used instead.
				if(deltaY==0 && scrollPosY<0 && scrollPosY>-verticalScroll)
				{
					deltaY = historicY-lastY;
				} 

				// An upward gesture that leaves the header part way, or hidden, snaps it shut; if
				// scrollTop finds nothing to change, the event falls through and is not consumed.
				if(deltaY>0 && !scrollDone && ((scrollPosY<0 && scrollPosY>-verticalScroll) || home_view_title_layout.getVisibility()!=View.VISIBLE))
				{
					// snap the header back to the top
					if(!scrollTop())
					break;

					scrollDone = true;
					lastX = event.getX();
					lastY = event.getY();

					return true;
				}
				else if((-deltaY>0 || scrollPosY<-verticalScroll/2 || !scrollDone) && firstElementVisible && ((scrollPosY<0 && scrollPosY>-verticalScroll) || home_view_title_layout.getVisibility()!=View.VISIBLE))
				{
					// snap the header fully open
					scrollBottom();
					// Marks the gesture as finished so no later branch moves the header again.
					scrollDone = true;
					lastX = event.getX();
					lastY = event.getY();
					return true;
				}
				break;

			default:
				break; 
			} 
			// Every event that is not consumed ends here and records its position for the next
			// step.
			lastX = event.getX();
			lastY = event.getY();
			return false;
		}
	};


	/**
	 * Collapses the header: title and list title get a 60 dp left margin, the section title is
	 * shown and the container scrolls back to 0. Returns false, changing nothing but re-enabling,
	 * when the header was already at 0 and visible.
	 */
	boolean scrollTop() {
		if(favorites_list_layout.getScrollY()==0 && home_view_title_layout.getVisibility()==View.VISIBLE) {

			// Re-enabling is delayed 200 ms so the release that ended a drag is not taken as a tap
			// on a list item.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					likableAdapter.setEnabled(true);
					listViewClickable = true;
				}
			}, 200);
			return false;
		} else {

			int delta = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) home_view_title_layout.getLayoutParams();
			params.setMargins(delta, 0, 0, 0);
			home_view_title_layout.setLayoutParams(params);
			home_view_title_layout.setVisibility(View.GONE);

			favorites_list_section_title_textview.setVisibility(View.VISIBLE);

			favorites_list_layout.scrollTo(0, 0);

			params = (ViewGroup.MarginLayoutParams)favorites_list_title_layout.getLayoutParams();
			params.setMargins(delta, 0, 0, 0);
			favorites_list_title_layout.setLayoutParams(params);


			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					likableAdapter.setEnabled(true);
					listViewClickable = true;
				}
			}, 200);
			return true;
		}
	}

	/**
	 * Applies one drag step and then sets both title layouts from the new position, so their
	 * margins always match scrollY.
	 */
	boolean scrollBy(int y) {
		Log.e("scrollBy", ""+y);

		home_view_title_layout.setVisibility(View.GONE);

		favorites_list_section_title_textview.setVisibility(View.VISIBLE);

		favorites_list_layout.scrollBy(0, y);

		// Positive distance the header is open, 0 when collapsed and verticalScroll when fully
		// open.
		int scrollpos =-favorites_list_layout.getScrollY();

		Resources r = getResources();
		int startLeftmargin= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics());
		int finalLeftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
		int finalBottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, r.getDisplayMetrics());

	    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)home_view_title_layout.getLayoutParams();
		// The left margin slides linearly from 60 dp to 15 dp; at density 2 and half open (154 of
		// 308 px) it is 120 - 90*154/308 = 75 px, and the list title's bottom margin is 154*28/308
		// = 14 px. Multiplying before dividing keeps integer precision.
		params.setMargins(startLeftmargin-(startLeftmargin-finalLeftMargin) *scrollpos/verticalScroll, 
				scrollpos, 0, 0);
		home_view_title_layout.setLayoutParams(params);

		params = (ViewGroup.MarginLayoutParams)favorites_list_title_layout.getLayoutParams();
		params.setMargins(startLeftmargin-(startLeftmargin-finalLeftMargin)*scrollpos/verticalScroll,
				00, 
				0, 
				scrollpos*finalBottomMargin/verticalScroll);
		favorites_list_title_layout.setLayoutParams(params);  


		// Item taps stay disabled during a drag until scrollTop or scrollBottom re-enables them.
		likableAdapter.setEnabled(false);
		listViewClickable = false;
		
		return true;
	}

	/**
	 * Fully opens the header, setting the same end values that scrollBy reaches at scrollpos ==
	 * verticalScroll: left margin 15 dp, top margin verticalScroll, list title bottom margin 14
	 * dp.
	 */
	void scrollBottom() {
		Resources r = getResources();
		int finalLeftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
		int finalBottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, r.getDisplayMetrics());

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)home_view_title_layout.getLayoutParams();
        params.setMargins(finalLeftMargin, verticalScroll, 0, 0);
		home_view_title_layout.setLayoutParams(params);
		home_view_title_layout.setVisibility(View.GONE);

		favorites_list_section_title_textview.setVisibility(View.VISIBLE);

		// Negative scroll moves the content down, leaving room for the opened header.
		favorites_list_layout.scrollTo(0, -verticalScroll);

		params = (ViewGroup.MarginLayoutParams)favorites_list_title_layout.getLayoutParams();
		params.setMargins(finalLeftMargin, 0, 0, finalBottomMargin);
		favorites_list_title_layout.setLayoutParams(params);  

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				likableAdapter.setEnabled(true);
				listViewClickable = true;
			}
		}, 200);
		Log.e("scrollBottom", "done");
	}

	////////////////////////////BLOCK SCROLL///////////////////////////////////////////////// 
	@SuppressWarnings("deprecation")
	public void setOnTouchListner(View v,View.OnTouchListener onTouchListener) {

		// Walks the view tree from the given view, attaching the shared drag listener.
		if(v==favorites_list_layout) {
			// the scrolled container itself gets no listener, only its children
		} else if(v instanceof LinearLayout  || v instanceof RelativeLayout) {
			// An empty click listener makes the layout clickable, so it takes ACTION_DOWN and
			// keeps receiving the rest of the gesture for the listener to see.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

				}
			});
			v.setOnTouchListener(onTouchListener);
		} 
		else {
			v.setOnTouchListener(onTouchListener);			
		}


		// A ListView gets the listener but its rows are not walked; leaf views end the recursion.
		if (  v instanceof ListView || !(v instanceof ViewGroup)) {
			return;
		} 
		ViewGroup vg = (ViewGroup)v;
		int NrOfChildren = vg.getChildCount();

		for(int i=0; i<NrOfChildren; i++) {      
			View view = (View)vg.getChildAt(i);
			setOnTouchListner(view, onTouchListener);
		}
	}

	/**
	 * Sizes the list to the screen height, less the mini player's height when it shows and less 70
	 * dp, e.g. a 1920 px screen, a 120 px player and density 3 give 1920 - 120 - 210 = 1590 px.
	 */
	public void setListViewsLayoutParams(View view) {
		int bottomMargin = 0;
		if(((MainActivity)getActivity()).isMiniPlayerVisible())
			bottomMargin = ((MainActivity)getActivity()).getMiniPlayerHeight();

		Resources r = getResources();
		int fullHeight = r.getDisplayMetrics().heightPixels-bottomMargin;

		favoritesListView = (ListView) view.findViewById(R.id.favoritesListView);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)favoritesListView.getLayoutParams();
		// A negative bottom margin of one header travel lets the list extend below its parent, so
		// the header can slide the content down without a gap.
		params.bottomMargin = -verticalScroll;
		int fHeight = fullHeight-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,  r.getDisplayMetrics());
		params.height = fHeight;
		favoritesListView.setLayoutParams(params);

	}


}
