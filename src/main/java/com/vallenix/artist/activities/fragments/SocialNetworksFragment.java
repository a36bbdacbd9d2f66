/*
 * Shows an artist's Facebook and Twitter pages in two WebViews inside a swipeable two-page
 * ViewFlow, under a header that the user can drag between an expanded and a collapsed position.
 * onCreateView wires the views, starts with the header expanded through scrollBottom and loads the
 * Facebook page. Switching pages redraws the page-index buttons and loads the other network the
 * first time it is shown. A single touch listener on the descendants of the two list layouts moves
 * both layouts together through scrollBy while a finger drags, then snaps to scrollTop or
 * scrollBottom on release. The scroll offset of facebook_list_layout, from -verticalScroll to 0,
 * is the state all of these methods read.
 */
package com.vallenix.artist.activities.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.adapters.SocialNetworksViewFlowAdapter;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.managers.StatsManager;
import com.vallenix.artist.model.Artist;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.Video;
import com.vallenix.artist.model.utils.GoogleAnalyticsEvents;
import com.vallenix.artist.utils.Constants;
import com.vallenix.artist.utils.SharedPlayer;
import com.vallenix.artist.views.MyProgressDialog;
import com.vallenix.artist.views.MyToast;

import fm.elissa.R;

import java.io.File;
import java.util.ArrayList;

import org.taptwo.android.widget.ViewFlow;

/**
 * Implements DataLoadCallback so that DataManager requests made with this fragment as the
 * callback, such as the one in getPhotos, report back through dataLoaded and dataLoadingError.
 */
public class SocialNetworksFragment extends Fragment implements
		DataManager.DataLoadCallback {
	public static final String TAG = "SocialNetworksFragment";

	/**
	 * Page positions in the ViewFlow. onBack and the switch listener treat position 0 as the
	 * Facebook WebView and position 1 as the Twitter WebView.
	 */
	public static final int FACEBOOK_PAGE_INDEX = 0;
	public static final int TWITTER_PAGE_INDEX = 1;
	public static final int INITIAL_PAGE_INDEX = 0;

	/**
	 * Assigned in initViewFlow and again by setListViewsLayoutParams. A null getUrl() on either
	 * one means that page has not been loaded yet.
	 */
	private WebView facebookView;
	private WebView twitterView;

	/**
	 * ViewFlow variant whose intercept step returns true whenever the base class intercepts, and
	 * otherwise returns the result of dispatching the same event through this view.
	 */
	public class MusicViewFlow extends ViewFlow {

		public MusicViewFlow(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return super.onInterceptTouchEvent(ev) ? true : dispatchTouchEvent(ev);
		}
	}

	private ViewFlow viewFlow;
	/**
	 * Page the index buttons were last drawn for. setView redraws only when the requested position
	 * differs, and the starting -1 matches no page.
	 */
	private int currentViewFlowIndex = -1;
	/**
	 * Cleared by scrollBy while the header is being dragged, and set back to true 200 ms after
	 * scrollTop or scrollBottom runs.
	 */
	boolean listViewClickable = true;
	private int nextAction = -1;
	TextView home_section_title_textview;
	RelativeLayout home_view_title_layout;
	LinearLayout home_view_indexes_layout;
	RelativeLayout facebook_list_layout;
	RelativeLayout twitter_list_layout;
	RelativeLayout facebook_list_title_layout;
	RelativeLayout twitter_list_title_layout;
	TextView facebook_list_section_title_textview;
	TextView twitter_list_section_title_textview;
	/**
	 * Header travel in pixels, computed from 154 dp. The list layouts scroll between
	 * -verticalScroll (header expanded) and 0 (header collapsed).
	 */
	int verticalScroll;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.music_layout, container, false);

		// initViewFlow must run first because it assigns facebookView and verticalScroll, which
		// showFacebookProfile and the header methods read.
		initViewFlow(view);
		YalaApplication.configureMediaPlayer(getActivity());
		showFacebookProfile(view);
		// Draws the index buttons for page 0. With currentViewFlowIndex still at -1, the
		// comparison in setView lets this call through.
		setView(INITIAL_PAGE_INDEX, view);

		Log.e("AccueilActivity", "onCreate:done");

		return view;
	}

	private void initViewFlow(final View view) {
			viewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
			SocialNetworksViewFlowAdapter adapter = new SocialNetworksViewFlowAdapter(
					getActivity());
			viewFlow.setAdapter(adapter);
			// Each switch redraws the index buttons and asks for the newly shown network. The show
			// methods do nothing if their WebView already has a URL, so revisiting a page does not
			// reload it.
			viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
				@Override
				public void onSwitched(View v, int position) {
					setView(position, view);
					if (position == (FACEBOOK_PAGE_INDEX)) {
						showFacebookProfile(view);
					} else if (position == (TWITTER_PAGE_INDEX)) {
						showTwitterProfile(view);
					}
				}
			});

			// Must be computed before scrollBottom at the end of this method, which positions the
			// header with it. On a display density of 2, 154 dp becomes 308 px.
			verticalScroll = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 154,
					getResources().getDisplayMetrics());

			home_view_title_layout = (RelativeLayout) view
					.findViewById(R.id.home_view_title_layout);
			home_section_title_textview = (TextView) view
					.findViewById(R.id.home_section_title_textview);
			home_view_indexes_layout = (LinearLayout) view
					.findViewById(R.id.home_view_indexes_layout);
			facebook_list_layout = (RelativeLayout) view.findViewById(R.id.facebook_list_layout);

			twitter_list_layout = (RelativeLayout) view.findViewById(R.id.twitter_list_layout);
			facebook_list_section_title_textview = (TextView) view
					.findViewById(R.id.facebook_list_section_title_textview);
			twitter_list_section_title_textview = (TextView) view
					.findViewById(R.id.twitter_list_section_title_textview);
			home_section_title_textview.setText(R.string.social);
			facebook_list_section_title_textview.setText(R.string.social);
			twitter_list_section_title_textview.setText(R.string.social);

			facebook_list_title_layout = (RelativeLayout) view
					.findViewById(R.id.facebook_list_title_layout);
			twitter_list_title_layout = (RelativeLayout) view
					.findViewById(R.id.twitter_list_title_layout);

			facebookView = (WebView) view.findViewById(R.id.facebook_webview);
			twitterView = (WebView) view.findViewById(R.id.twitter_webview);

			// The listener goes to the descendants of both list layouts rather than to the layouts
			// themselves; see setOnTouchListner.
			setOnTouchListner(facebook_list_layout, onTouchListener);
			setOnTouchListner(twitter_list_layout, onTouchListener);

			// Starts with the header expanded and both layouts scrolled to -verticalScroll.
			scrollBottom();
	}

	/**
	 * Turns vertical drags over either list into header movement. The ACTION_DOWN point
	 * (historicX/Y) decides the direction of a drag, and the previous event (lastX/Y) sizes each
	 * step.
	 */
	public View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		float deltaY, deltaX;
		float historicX, historicY;
		float lastX, lastY;

		// firstElementVisible is sampled on ACTION_DOWN and gates every expanding move. scrollDone
		// marks that a snap has already happened in the current gesture.
		boolean firstElementVisible = false;
		boolean scrollDone = false;


		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int leftMarginInPixel = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
					.getDisplayMetrics());

			// Both layouts are always scrolled together, so the Facebook layout's offset stands
			// for both.
			int scroll = facebook_list_layout.getScrollY();

			// A positive deltaY means the finger is now above the point where it went down, which
			// is a drag toward collapsing the header.
			deltaX = historicX - event.getX();
			deltaY = historicY - event.getY();
			Log.e("deltaX", "" + deltaX);
			Log.e("event.getX()", "" + event.getX());
			Log.e("historicX", "" + historicX);
			Log.e("lastX", "" + lastX);
			Log.e("deltaY", "" + deltaY);
			Log.e("event.getY()", "" + event.getY());
			Log.e("historicY", "" + historicY);
			Log.e("lastY", "" + lastY);
			Log.e("scrollDone", "" + scrollDone);
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.e("onTouchListner", "ACTION_DOWN");
					historicX = event.getX();
					historicY = event.getY();
					lastX = historicX;
					lastY = historicY;
					// Records whether the touched view is at the top of its content: the first
					// item showing for lists, or scrollY 0 for other views.
					if(v instanceof ListView) {
						firstElementVisible = ((ListView) v).getFirstVisiblePosition() == 0;
					}else if(v instanceof GridView) {
						firstElementVisible = ((GridView) v).getFirstVisiblePosition() == 0;
					}else{
						firstElementVisible = v.getScrollY() == 0;
					}
					scrollDone = false;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {

					Log.e("scrollY1", "" + facebook_list_layout.getScrollY());
					Log.e("scrollY2", "" + twitter_list_layout.getScrollY());

					scroll = facebook_list_layout.getScrollY();
					Log.e("onTouchListner", "ACTION_UP");
					Log.e("verticalScroll", "" + verticalScroll);
					Log.e("cond1",
							(deltaY > 0)
									+ "&&"
									+ (!scrollDone)
									+ "&&"
									+ ((scroll < 0 && scroll > -verticalScroll) || home_view_title_layout
									.getVisibility() != View.VISIBLE));
					Log.e("cond2",
							"(" + (-deltaY > 0) + "||" + (scroll
									< -verticalScroll / 2) + "||"
									+ (!scrollDone) + ") &&"
									+ (firstElementVisible) + "&&"
									+ ((scroll < 0 && scroll > -verticalScroll) ||
									home_view_title_layout
											 .getVisibility() != View.VISIBLE));

					// A release with no net movement since ACTION_DOWN, while the header is
					// part-way, takes its direction from the last recorded point so the header
					// does not stay half-open. Example: down at y 400 and last move at y 430 give
					// deltaY -30, which leads to the expanding branch.
					if (deltaY == 0 && scroll < 0 && scroll > -verticalScroll) {
						deltaY = historicY - lastY;
					}

					// On release, snap the header either fully collapsed or fully expanded
					if (deltaY > 0
							&& !scrollDone
							&& ((scroll < 0 && scroll > -verticalScroll) || home_view_title_layout
							.getVisibility() != View.VISIBLE)) {
						// scrollTop returns false when the header is already collapsed and
						// showing. The event is then not consumed and reaches the shared tail
						// below.
						if (scrollTop()) {
							scrollDone = true;
							lastX = event.getX();
							lastY = event.getY();
							return true;
						}

					} else if ((-deltaY > 0
							|| scroll < -verticalScroll / 2
							|| !scrollDone)
							&& firstElementVisible
							&& ((scroll < 0 && scroll > -verticalScroll) || home_view_title_layout
							.getVisibility() != View.VISIBLE)) {
                        // Reached when the drag went down, the header is more than half open, or
                        // no snap has happened yet, and only while the touched view is at its top.
                        // Example: with verticalScroll 308, a scroll of -200 is below -154, so the
                        // header expands.
                        scrollBottom();
                        scrollDone = true;
                        lastX = event.getX();
                        lastY = event.getY();
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    Log.e("onTouchListner", "ACTION_MOVE");
				// Moves act only before a snap in this gesture, and only once the finger has left
				// the ACTION_DOWN height.
				if (!scrollDone && Math.abs(deltaY) > 0) {
					// The finger is below its start, so the header expands step by step. This is
					// allowed only while the touched view is at its top.
					if (deltaY < 0
							&& firstElementVisible
							&& (scroll > -verticalScroll ||
							home_view_title_layout
									.getVisibility() != View.VISIBLE)) {
						// At the limit, the bound below becomes -1 instead of 0, so scrollBy is
						// still called with a nonzero step. Example: with verticalScroll 308, a
						// scroll of -308 becomes -307, which gives a bound of -1.
						if (scroll == -verticalScroll) {
							scroll = -verticalScroll + 1;
						}
						// Clamps the step so scrollY never goes below -verticalScroll. Example:
						// scroll -150 and verticalScroll 154 allow at most -4, even if the step
						// since the last event is -30.
						scrollBy(Math.max(-scroll - verticalScroll,
								(int) (lastY - event.getY())));
						scrollDone = false;
						lastX = event.getX();
						lastY = event.getY();
						return true;
					} else if (deltaY > 0
							&& (scroll < 0 || home_view_title_layout
							.getVisibility() != View.VISIBLE)) {
						// The finger is above its start and the header is part-way or hidden, so
						// the header collapses step by step. At scroll 0 the bound below becomes 1
						// instead of 0, so scrollBy still gets a nonzero step.
						if (scroll == 0) {
							scroll = -1;
						}
						// Clamps the step so scrollY never rises above 0. Example: scroll -10 with
						// a step of 25 scrolls by 10.
						scrollBy(Math.min(-scroll, (int) (lastY - event.getY())));
						scrollDone = false;
						lastX = event.getX();
						lastY = event.getY();
						return true;
					} else if (scroll < 0) {
						// While the header is part-way and the view is at its top, the other moves
						// are consumed. Returning true keeps the view's own onTouchEvent from
						// handling them.
						if (firstElementVisible) {
							return true;
						}
					}
				}
				break;
			default:
				break;
		}


        // Each event not consumed above still updates the previous point, so the next step is
        // measured from here.
        lastX = event.getX();
        lastY = event.getY();

        return false;

    }

};

/**
 * Snaps to the collapsed state: both layouts at scrollY 0, the header title shown with a 60 dp
 * left margin and a top margin of 0, and the index buttons and in-list titles hidden. When the
 * layouts are already at 0 with the title showing, it only schedules the clickable reset and
 * returns false.
 */
boolean scrollTop() {
    if (facebook_list_layout.getScrollY() == 0 && home_view_title_layout.getVisibility() == View.VISIBLE) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listViewClickable = true;
            }
        }, 200);
        return false;
    } else {

        int leftMarginInPixel = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
                .getDisplayMetrics());
        int rightMarginInPixel = 0;
        home_view_indexes_layout.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) home_view_title_layout
                .getLayoutParams();

        params.setMargins(
                leftMarginInPixel,
                rightMarginInPixel, 0, 0);
        home_view_title_layout.setLayoutParams(params);
        home_view_title_layout.setVisibility(View.VISIBLE);

        facebook_list_section_title_textview.setVisibility(View.GONE);
        twitter_list_section_title_textview.setVisibility(View.GONE);


        twitter_list_layout.scrollTo(0, 0);
        facebook_list_layout.scrollTo(0, 0);


        // The title bars inside both lists take the same 60 dp left margin with no bottom margin.
        ViewGroup.MarginLayoutParams lay_params = (ViewGroup.MarginLayoutParams) facebook_list_title_layout
                .getLayoutParams();
        lay_params.setMargins(leftMarginInPixel, rightMarginInPixel, 0, 0);

        facebook_list_title_layout.setLayoutParams(lay_params);

        lay_params = (ViewGroup.MarginLayoutParams) twitter_list_title_layout
                .getLayoutParams();
        lay_params.setMargins(leftMarginInPixel,
                rightMarginInPixel, 0, 0);

        twitter_list_title_layout.setLayoutParams(lay_params);


        // List clicks are allowed again 200 ms later. The Handler posts to the thread that created
        // it, which here is the touch-handling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listViewClickable = true;
            }
        }, 200);
        Log.e("scrollTop", "done");
        return true;
    }
}

/**
 * Moves both layouts by the same step and redraws the header for the new offset. During a drag,
 * the header title is hidden and the in-list titles are shown. Margins are interpolated linearly
 * from 60 dp at offset 0 to 15 dp at offset verticalScroll. The method always returns true.
 */
boolean scrollBy(int scroll) {
    Log.e("scrollBy", "" + scroll);
    home_view_indexes_layout.setVisibility(View.GONE);
    home_view_title_layout.setVisibility(View.GONE);
    twitter_list_section_title_textview.setVisibility(View.VISIBLE);
    facebook_list_section_title_textview.setVisibility(View.VISIBLE);

    twitter_list_layout.scrollBy(0, scroll);
    facebook_list_layout.scrollBy(0, scroll);

    // topMargin is the header's visible height, from 0 when collapsed to verticalScroll when
    // expanded.
    int topMargin = -facebook_list_layout.getScrollY();

    Resources r = getResources();

    int leftMarginInPixel = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 60, r
            .getDisplayMetrics());

    int minLeftMarginInPixel = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 15, r
            .getDisplayMetrics());

    int bottomMarginInPixel = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 14, r
            .getDisplayMetrics());

    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) home_view_title_layout
            .getLayoutParams();

    // Multiplying before dividing keeps integer precision. Example at density 2 (left 120, minimum
    // 30, verticalScroll 308) with topMargin 154: 120 - 90*154/308 = 120 - 45 = 75 px.
    params.setMargins(
            leftMarginInPixel
                    - (leftMarginInPixel - minLeftMarginInPixel)
                    * topMargin / verticalScroll, topMargin, 0,
            0);
    home_view_title_layout.setLayoutParams(params);


    ViewGroup.MarginLayoutParams lay_params = (ViewGroup.MarginLayoutParams) facebook_list_title_layout
            .getLayoutParams();
    // The bottom margin grows with the offset. With a bottom margin of 28 px, 28*154/308 = 14 px
    // at half travel.
    lay_params.setMargins(
            leftMarginInPixel
                    - (leftMarginInPixel - minLeftMarginInPixel)
                    * topMargin / verticalScroll, 0, 0,
            bottomMarginInPixel * topMargin / verticalScroll);
    facebook_list_title_layout.setLayoutParams(lay_params);

    lay_params = (ViewGroup.MarginLayoutParams) twitter_list_title_layout
            .getLayoutParams();
    lay_params.setMargins(
            leftMarginInPixel
                    - (leftMarginInPixel - minLeftMarginInPixel)
                    * topMargin / verticalScroll, 0, 0,
            bottomMarginInPixel * topMargin / verticalScroll);
    twitter_list_title_layout.setLayoutParams(lay_params);

    // Stays false until a later snap schedules the reset.
    listViewClickable = false;

    return true;
}

/**
 * Snaps to the expanded state: index buttons and header title shown, the title with a 15 dp left
 * margin and a top margin of verticalScroll, both layouts at -verticalScroll, and the in-list
 * titles hidden. The title-bar margins here equal those scrollBy produces at full travel: 15 dp
 * left and 14 dp bottom.
 */
void scrollBottom() {

    int minLeftMarginInPixel = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
            .getDisplayMetrics());

    int bottomMarginInPixel = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 14, getResources()
            .getDisplayMetrics());

    home_view_indexes_layout.setVisibility(View.VISIBLE);
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) home_view_title_layout
            .getLayoutParams();

    params.setMargins(minLeftMarginInPixel,
            verticalScroll, 0, 0);
    home_view_title_layout.setLayoutParams(params);
    home_view_title_layout.setVisibility(View.VISIBLE);
    facebook_list_section_title_textview.setVisibility(View.GONE);
    twitter_list_section_title_textview.setVisibility(View.GONE);


    facebook_list_layout.scrollTo(0, -verticalScroll);
    twitter_list_layout.scrollTo(0, -verticalScroll);


    ViewGroup.MarginLayoutParams lay_params = (ViewGroup.MarginLayoutParams) facebook_list_title_layout
            .getLayoutParams();
    lay_params.setMargins(minLeftMarginInPixel, 0, 0,
            bottomMarginInPixel);

    facebook_list_title_layout.setLayoutParams(lay_params);

    lay_params = (ViewGroup.MarginLayoutParams) twitter_list_title_layout
            .getLayoutParams();
    lay_params.setMargins(minLeftMarginInPixel, 0, 0, bottomMarginInPixel);
    twitter_list_title_layout.setLayoutParams(lay_params);


    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            listViewClickable = true;
        }
    }, 200);

    Log.e("scrollBottom", "done");
}


/**
 * Redraws the page-index buttons. The button for the current position gets home_view_index1 and
 * the others get home_view_index2, and buttons 3 and 4 are hidden each time the method runs. The
 * passed view must contain all four button ids.
 */
public void setView(int position, View view) {
    if (position != currentViewFlowIndex) {
        Button button1 = (Button) view.findViewById(R.id.button01);
        Button button2 = (Button) view.findViewById(R.id.button02);
        Button button3 = (Button) view.findViewById(R.id.button03);
        Button button4 = (Button) view.findViewById(R.id.button04);

        button3.setVisibility(View.GONE);
        button4.setVisibility(View.GONE);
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
    }
}

/**
 * Fades the image view out, swaps in newImage once the fade-out ends, then fades it back in. The
 * swap waits for onAnimationEnd so the change is not visible mid-fade.
 */
public static void changeImageViewAnimated(final Context context,
                                           final ImageView v, final int newImage) {
    Animation anim_out = AnimationUtils.loadAnimation(context,
            android.R.anim.fade_out);
    final Animation anim_in = AnimationUtils.loadAnimation(context,
            android.R.anim.fade_in);
    anim_out.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            v.setImageResource(newImage);
            v.startAnimation(anim_in);
        }

    });
    v.startAnimation(anim_out);
}

/**
 * Logs an analytics screen view, ignoring any failure there. It then requests photos of the artist
 * for the current language, and the result arrives in dataLoaded or dataLoadingError.
 */
void getPhotos(String sort) {
    try {
        StatsManager.getInstance()
                .sendGoogleAnalyticsView(
                        GoogleAnalyticsEvents.ExploreScreen + ": "
                                + GoogleAnalyticsEvents.Photos);
    } catch (Exception e) {
    }
    Artist artist = Artist
            .getInstance(DataManager.getInstance().getLanguage());
    DataManager.getInstance().getArtistPhotosById(artist.getId(), this);
}

/**
 * Configures and loads the Facebook WebView only once: a non-null URL means it was already loaded,
 * so later calls do nothing. LOAD_CACHE_ELSE_NETWORK uses cached content when present, even if
 * stale, before going to the network.
 */
void showFacebookProfile(View view) {
    if (facebookView.getUrl() == null) {
        WebSettings webSettings = facebookView.getSettings();
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheMaxSize(1024 * 1024);
        // The app cache sits under the activity's cache directory. The File is built only to log
        // whether that path exists.
        String cachePath = getActivity().getCacheDir().getAbsolutePath()
                + "/facebook.html";
        File cacheFile = new File(cachePath);
        Log.e("caheFile.exists", "" + cacheFile.exists());
        webSettings.setAppCachePath(cachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        facebookView.requestFocusFromTouch();
        facebookView.setWebViewClient(new SocialNetworksWebViewClient());
        facebookView.setWebChromeClient(new WebChromeClient());

        Artist artist = Artist
                .getInstance(DataManager.getInstance().getLanguage());
        String url = artist.getFacebookUrl();
        // The loading overlay is shown before loadUrl. SocialNetworksWebViewClient hides it once a
        // page finishes or fails.
        RelativeLayout loadingLayout = (RelativeLayout) view
                .findViewById(R.id.facebook_loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        ProgressBar progressBar = (ProgressBar) view
                .findViewById(R.id.facebook_loading_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        TextView textView = (TextView) view
                .findViewById(R.id.facebook_loading_textview);
        textView.setVisibility(View.VISIBLE);
        facebookView.loadUrl(url);
    }
}

/**
 * Twitter counterpart of showFacebookProfile, with its own cache file, loading views and URL, and
 * the same load-once check.
 */
void showTwitterProfile(View view) {
    if (twitterView.getUrl() == null) {
        WebSettings webSettings = twitterView.getSettings();
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheMaxSize(1024 * 1024);
        String cachePath = getActivity().getCacheDir().getAbsolutePath()
                + "/twitter.html";
        File cacheFile = new File(cachePath);
        Log.e("caheFile.exists", "" + cacheFile.exists());
        webSettings.setAppCachePath(cachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        twitterView.requestFocusFromTouch();
        twitterView.setWebViewClient(new SocialNetworksWebViewClient());
        twitterView.setWebChromeClient(new WebChromeClient());

        Artist artist = Artist
                .getInstance(DataManager.getInstance().getLanguage());
        String url = artist.getTwitterUrl();
        RelativeLayout loadingLayout = (RelativeLayout) view
                .findViewById(R.id.twitter_loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        ProgressBar progressBar = (ProgressBar) view
                .findViewById(R.id.twitter_loading_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        TextView textView = (TextView) view
                .findViewById(R.id.twitter_loading_textview);
        textView.setVisibility(View.VISIBLE);
        twitterView.loadUrl(url);
    }
}

/**
 * Keeps navigation inside the WebView and drives the loading overlays. Each callback toggles both
 * the Facebook and the Twitter overlay, whichever WebView fired. Exceptions, such as those from
 * getView() returning null once the fragment's view is gone, are swallowed.
 */
private class SocialNetworksWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the link here and returning true keeps it in this WebView rather than handing it
        // to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        try {
            ((RelativeLayout) getView().findViewById(
                    R.id.facebook_loading_layout))
                    .setVisibility(View.GONE);
            ((RelativeLayout) getView().findViewById(
                    R.id.twitter_loading_layout))
                    .setVisibility(View.GONE);
            // Shows the WebView's error description as a toast.
            MyToast.showToast(getActivity(), description + "", 1);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        try {
            ((RelativeLayout) getView().findViewById(
                    R.id.facebook_loading_layout))
                    .setVisibility(View.VISIBLE);
            ((RelativeLayout) getView().findViewById(
                    R.id.twitter_loading_layout))
                    .setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            ((RelativeLayout) getView().findViewById(
                    R.id.facebook_loading_layout))
                    .setVisibility(View.GONE);
            ((RelativeLayout) getView().findViewById(
                    R.id.twitter_loading_layout))
                    .setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }
}

/**
 * Steps the ViewFlow one page at a time toward position: forward while the selected position is
 * below it, and backward while above it. Nothing happens when they already match. The loops end
 * only once getSelectedItemPosition reflects each step.
 */
public void displayView(int position) {
    if (viewFlow.getSelectedItemPosition() < position) {
        while (viewFlow.getSelectedItemPosition() < position) {
            viewFlow.postViewSwitched(1);
        }
    } else {
        if (viewFlow.getSelectedItemPosition() > position) {
            while (viewFlow.getSelectedItemPosition() > position) {
                viewFlow.postViewSwitched(-1);
            }
        }
    }
}

/**
 * Hands the list and starting index to the shared player along with an analytics action, then
 * opens the player. The host activity must be a MainActivity, or the cast throws.
 */
public void playVideos(ArrayList<Video> videos, int videoIndex) {
    SharedPlayer musicPlayer = SharedPlayer.getInstance();
    musicPlayer.playVideos(videos, videoIndex,
            GoogleAnalyticsEvents.StreamATrackFromExploreAction);
    ((MainActivity) getActivity()).startPlayer();
}

public void playVideoFortrack(Track track) {
}

public void displayAllVideos() {
}

@Override
public void onResume() {
    Log.e("AccueilActivity", "onReusme");
    super.onResume();
    Log.e("AccueilActivity", "onReusme:done");
}

/**
 * Only closes the progress dialog; the loaded data is not read here.
 */
@Override
public void dataLoaded(Object data) {
    MyProgressDialog.cancelProgressDialog();
}

/**
 * Timeout and connection errors show a toast only while the activity has window focus. Without
 * focus, they fall through to the final cancel with no toast. Parsing and unknown errors also show
 * a toast only with focus. If anything throws, for example getActivity() returning null after
 * detach, the stack trace is printed and the dialog is still cancelled.
 */
@Override
public void dataLoadingError(int errorType) {
    try {
        if (errorType == Constants.CONNECTION_TIMEOUT_ERROR
                && getActivity().hasWindowFocus()) {
            MyProgressDialog.cancelProgressDialog();
            MyToast.showToast(getActivity(),
                    getString(R.string.connectionTimeoutError), 0);
            return;
        } else if (errorType == Constants.CONNECTION_ERROR
                && getActivity().hasWindowFocus()) {
            MyProgressDialog.cancelProgressDialog();
            MyToast.showToast(getActivity(),
                    getString(R.string.connectionError), 0);
            return;
        } else if (errorType == Constants.DATA_PARSING_ERROR) {
            if (getActivity().hasWindowFocus())
                MyToast.showToast(getActivity(),
                        getString(R.string.dataParsingError), 0);
        }
        if (errorType == Constants.UNKNOWN_ERROR) {
            if (getActivity().hasWindowFocus())
                MyToast.showToast(getActivity(),
                        getString(R.string.unknownError), 0);
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    // Reached by every path except the two early returns, which cancel the dialog themselves.
    MyProgressDialog.cancelProgressDialog();
}

/**
 * Passes Back handling to the host activity, ignoring failures such as a detached fragment.
 */
public void onBackPressed() {
    try {
        getActivity().onBackPressed();
    } catch (Exception e) {
    }
}

/**
 * Routes Back into the visible WebView's history. It returns true after going back one page. It
 * returns false when that page has no history, when the position is neither 0 nor 1, or when
 * anything throws, so the caller can handle Back itself.
 */
public boolean onBack() {
    try {
        if (viewFlow.getSelectedItemPosition() == 0) {
            if (facebookView != null
                    && facebookView.canGoBack()) {
                facebookView.goBack();
                return true;
            }
        } else if (viewFlow.getSelectedItemPosition() == 1) {
            if (twitterView != null
                    && twitterView.canGoBack()) {
                twitterView.goBack();
                return true;
            }
        }
        return false;
    } catch (Exception e) {
        return false;
    }
}

/**
 * Walks the view tree under rootView and attaches listener to each view except the two list
 * layouts themselves. LinearLayout and RelativeLayout descendants also get an empty click
 * listener, which makes them clickable so they keep receiving the rest of a gesture after
 * ACTION_DOWN. Recursion stops at non-groups and at ListViews, whose rows get no listener.
 */
public void setOnTouchListner(final View rootView, final View.OnTouchListener listener) {
    if (rootView != facebook_list_layout && rootView != twitter_list_layout) {

        if (rootView instanceof LinearLayout || rootView instanceof RelativeLayout) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        rootView.setOnTouchListener(listener);
    }
    if (!(rootView instanceof ViewGroup) || (rootView instanceof ListView)) {
        return;
    }
    ViewGroup viewGroup = (ViewGroup) rootView;
    for (int i = 0; i < viewGroup.getChildCount(); i++) {
        final View view = viewGroup.getChildAt(i);
        setOnTouchListner(view, listener);
    }
}

/**
 * Sizes both WebViews to the screen height, minus the mini player when it is shown, minus 70 dp,
 * with a bottom margin of -verticalScroll. Example: heightPixels 1920, a 150 px mini player and
 * density 3 give 1920 - 150 - 210 = 1560 px. It also reassigns facebookView and twitterView from
 * view, and needs a MainActivity host.
 */
public void setListViewsLayoutParams(View view) {
    int miniPlayerHeight = ((MainActivity) getActivity())
            .isMiniPlayerVisible() ? ((MainActivity) getActivity())
            .getMiniPlayerHeight() : 0;
    Resources r = getResources();
    int height = r.getDisplayMetrics().heightPixels
            - miniPlayerHeight;

    facebookView = (WebView) view.findViewById(R.id.facebook_webview);

    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) facebookView
            .getLayoutParams();
    params.bottomMargin = -verticalScroll;
    params.height = height - (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 35 * 2, getResources()
            .getDisplayMetrics());
    facebookView.setLayoutParams(params);

    twitterView = (WebView) view.findViewById(R.id.twitter_webview);

    ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) twitterView
            .getLayoutParams();
    params1.bottomMargin = -verticalScroll;
    params1.height = height - (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 35 * 2, getResources()
            .getDisplayMetrics());
    twitterView.setLayoutParams(params1);
}

}
