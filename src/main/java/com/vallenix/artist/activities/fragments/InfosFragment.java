/*
 * Shows an artist's biography, photos and links as three swipeable ViewFlow pages under a header
 * that collapses and expands with vertical drags. setPosition picks the first page before
 * onCreateView. onCreateView binds the views, snaps the header open, attaches the adapters and
 * starts loading that page. Later page switches update the indicator buttons and fetch data only
 * when it is missing. DataManager reports back through dataLoaded or dataLoadingError, which fill
 * the WebView or grid and clear the loading overlays. scrollBy disables the grid and links
 * adapters and listViewClickable during a drag, and scrollTop and scrollBottom re-enable them 200
 * ms later.
 */
package com.vallenix.artist.activities.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.adapters.ImageGridAdapter;
import com.vallenix.artist.adapters.InfosViewFlowAdapter;
import com.vallenix.artist.adapters.LinksListAdapter;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.managers.StatsManager;
import com.vallenix.artist.model.Artist;
import com.vallenix.artist.model.Biography;
import com.vallenix.artist.model.Photo;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.Video;
import com.vallenix.artist.model.utils.GoogleAnalyticsEvents;
import com.vallenix.artist.utils.Constants;
import com.vallenix.artist.utils.SharedPlayer;
import com.vallenix.artist.views.MyProgressDialog;
import com.vallenix.artist.views.MyToast;

import fm.elissa.R;

import java.util.ArrayList;

import org.taptwo.android.widget.ViewFlow;

/**
 * Acts as the DataManager callback for both biography and photo requests, so dataLoaded tells the
 * two results apart by the runtime type of the object.
 */
public class InfosFragment extends Fragment implements DataManager.DataLoadCallback {
    public static final String TAG = "InfosActivity";
    public static final int BIOGRAPHY_PAGE_INDEX = 0;
    public static final int PHOTOS_PAGE_INDEX = 1;
    public static final int LINKS_PAGE_INDEX = 2;
    private ViewFlow viewFlow;
    /**
     * Starts at -1, which matches no page index, so the first setView call always redraws the
     * indicator buttons.
     */
    private int currentViewFlowIndex = -1;
    /**
     * Page to open first: 0 biography, 1 photos, 2 links. It is set through setPosition and read
     * once in onCreateView.
     */
    private int position = 0;
    private GridView photoGridView;
    /**
     * Cleared by scrollBy while the header moves and set again by scrollTop or scrollBottom after
     * a 200 ms delay, so a drag that ends on a photo does not open the slideshow.
     */
    boolean listViewClickable = true;
    private ListView linksListView;
    LinksListAdapter linksAdapter;
    private WebView biographyView;
    /*fields*/
    RelativeLayout home_view_title_layout;
    LinearLayout home_view_indexes_layout;

    TextView home_section_title_textview;
    RelativeLayout biography_list_layout;
    RelativeLayout links_list_layout;
    RelativeLayout photos_list_layout;
    TextView links_list_section_title_textview;
    TextView photos_list_section_title_textview;
    TextView biography_list_section_title_textview;
    RelativeLayout links_list_title_layout;
    RelativeLayout photos_list_title_layout;
    RelativeLayout biography_list_title_layout;
    /**
     * Collapse distance in pixels (154 dp). The page layouts are scrolled to -verticalScroll when
     * the header is fully open and to 0 when it is collapsed, and the margin interpolation in
     * scrollBy divides by this value.
     */
    int verticalScroll;

    private Biography biography;
    private ArrayList<Photo> photosList;

    private ImageGridAdapter imagesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViewFlow must run before the adapters are set, because it is what assigns
        // photoGridView and linksListView.
        View v = inflater.inflate(R.layout.music_layout, container, false);
        initViewFlow(v);
        // scrollBottom, called inside initViewFlow, posts a runnable that touches imagesAdapter
        // and linksAdapter. It works only because both adapters are created here, before the 200
        // ms delay ends.
        YalaApplication.configureMediaPlayer(getActivity());
        imagesAdapter = new ImageGridAdapter(getActivity());
        linksAdapter = new LinksListAdapter(getActivity());
        photoGridView.setAdapter(imagesAdapter);
        linksListView.setAdapter(linksAdapter);
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The artist id comes from the instance for the current language, but the name
                // always comes from the "en" instance. The grid position and total count let the
                // slideshow start on the tapped photo. The host activity must be a MainActivity.
                if (listViewClickable)
                    ((MainActivity) getActivity()).displayPhotosDiapoView(
                            Artist.getInstance(DataManager.getInstance().getLanguage()).
                                    getArtistId(),
                            Artist.getInstance("en").
                                    getArtistName(),
                            position,
                            imagesAdapter.getCount());
            }
        });
        photoGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no ordinary click follows it and the
                // slideshow does not open.
                return true;
            }
        });
        linksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Only LinksListAdapter.Link rows carry a URL. Any other row type is ignored, and
                // a Link is opened with an ACTION_VIEW intent so the system picks a handler for
                // the URL.
                if (linksAdapter.getItem(position) instanceof LinksListAdapter.Link) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(((LinksListAdapter.Link) linksAdapter.getItem(position)).url));
                    startActivity(browserIntent);
                }
            }
        });
        //initialize view by specific page
        if (position == 1)
            getPhotos("new", v);
        else if (position == 0)
            getBiography(v);
        else if (position == 2)
            showLinks();
        // Draws the page indicator for the starting page. Later pages are handled by the ViewFlow
        // switch listener.
        setView(position, v);
        Log.e("AccueilActivity", "onCreate:done");
        return v;
    }

    /**
     * Sets up the ViewFlow and finds every header, title and list view the scrolling code needs.
     * It also gives all four title text views the artist name and ends by snapping the header
     * fully open.
     */
    private void initViewFlow(final View view) {

        viewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
        InfosViewFlowAdapter adapter = new InfosViewFlowAdapter(getActivity());
        viewFlow.setAdapter(adapter);
        viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

            @Override
            public void onSwitched(View v, int position) {

                // Each switch updates the indicator and loads data only when it is absent. Photos
                // reload only if the grid is empty, and the biography reloads if its text is
                // missing or shorter than 3 characters. That is the same threshold showBiography
                // uses to show the no-content message.
                setView(position, view);
                if (position == 1 && (imagesAdapter == null || imagesAdapter.getCount() < 1))
                    getPhotos("new", view);
                if (position == 2)
                    showLinks();
                if (position == 0 && (biography == null || biography.getBiography() == null || biography.getBiography().length() < 3))
                    getBiography(view);
            }
        });

        // TypedValue.applyDimension turns dp into pixels for the current screen, so at density 2.0
        // this gives 308 px.
        verticalScroll = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 154, getResources().getDisplayMetrics());

        home_view_title_layout = (RelativeLayout) view.findViewById(R.id.home_view_title_layout);
        home_section_title_textview = (TextView) view.findViewById(R.id.home_section_title_textview);
        home_view_indexes_layout = (LinearLayout) view.findViewById(R.id.home_view_indexes_layout);
        photos_list_layout = (RelativeLayout) view.findViewById(R.id.photos_list_layout);
        links_list_layout = (RelativeLayout) view.findViewById(R.id.links_list_layout);
        biography_list_layout = (RelativeLayout) view.findViewById(R.id.biography_list_layout);
        links_list_section_title_textview = (TextView) view.findViewById(R.id.links_list_section_title_textview);
        photos_list_section_title_textview = (TextView) view.findViewById(R.id.photos_list_section_title_textview);
        biography_list_section_title_textview = (TextView) view.findViewById(R.id.biography_list_section_title_textview);
        String title=Artist.getInstance(DataManager.getInstance().getLanguage()).getArtistName();
        home_section_title_textview.setText(title);
        links_list_section_title_textview.setText(title);
        photos_list_section_title_textview.setText(title);
        biography_list_section_title_textview.setText(title);
        links_list_title_layout = (RelativeLayout) view.findViewById(R.id.links_list_title_layout);
        photos_list_title_layout = (RelativeLayout) view.findViewById(R.id.photos_list_title_layout);
        biography_list_title_layout = (RelativeLayout) view.findViewById(R.id.biography_list_title_layout);

        photoGridView = (GridView) view.findViewById(R.id.photosListview);
        linksListView = (ListView) view.findViewById(R.id.linksListView);
        biographyView = (WebView) view.findViewById(R.id.biography_webview);

        // The recursive setter skips these three roots themselves and attaches the shared listener
        // to their descendants, so drags anywhere inside a page drive the header.
        setOnTouchListner(photos_list_layout, onTouchListener);
        setOnTouchListner(links_list_layout, onTouchListener);
        setOnTouchListner(biography_list_layout, onTouchListener);
        // Opens the app with the header expanded: content is offset by verticalScroll and the page
        // indicators are visible.
        scrollBottom();

    }

    private int nextAction = -1;

    /**
     * Snaps to the collapsed state: the header is pinned at top 0 with a 60 dp left margin, every
     * page is scrolled back to 0, and the per-page title text views are hidden. It returns true
     * only when something had to move, meaning the photos page was offset or the header was
     * hidden. In both branches the lists are re-enabled after 200 ms.
     */
    boolean scrollTop() {

        if (photos_list_layout.getScrollY() != 0
                || home_view_title_layout.getVisibility() != View.VISIBLE) {
            int newPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            int newPadding2 = 0;
            home_view_indexes_layout.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) home_view_title_layout.getLayoutParams();
            params.setMargins(newPadding, newPadding2, 0, 0);
            home_view_title_layout.setLayoutParams(params);
            home_view_title_layout.setVisibility(View.VISIBLE);

            links_list_section_title_textview.setVisibility(View.GONE);
            photos_list_section_title_textview.setVisibility(View.GONE);
            biography_list_section_title_textview.setVisibility(View.GONE);

            // All three page layouts are moved together because only photos_list_layout's scroll
            // offset is read to decide state, so they must stay in step.
            photos_list_layout.scrollTo(0, 0);
            links_list_layout.scrollTo(0, 0);
            biography_list_layout.scrollTo(0, 0);
            ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) links_list_title_layout.getLayoutParams();
            lp1.setMargins(newPadding, 0, 0, 0);
            links_list_title_layout.setLayoutParams(lp1);

            ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) photos_list_title_layout.getLayoutParams();
            lp2.setMargins(newPadding, 0, 0, 0);
            photos_list_title_layout.setLayoutParams(lp2);

            ViewGroup.MarginLayoutParams lp3 = (ViewGroup.MarginLayoutParams) biography_list_title_layout.getLayoutParams();
            lp3.setMargins(newPadding, 0, 0, 0);
            biography_list_title_layout.setLayoutParams(lp3);

            // The delay lets the ACTION_UP that triggered the snap finish before item clicks are
            // accepted again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    imagesAdapter.setEnabled(true);
                    linksAdapter.setEnabled(true);
                    listViewClickable = true;
                }
            }, 200);
            Log.e("scrollTop", "done");
            return true;
        }
        // already at the top: only re-enable the lists
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imagesAdapter.setEnabled(true);
                linksAdapter.setEnabled(true);
                listViewClickable = true;
            }
        }, 200);
        return false;
    }

    /**
     * Moves all three pages by scroll pixels and places the header and title margins for the new
     * offset. It hides the big header and shows the per-page title text views while dragging, and
     * it disables list clicks until a snap re-enables them.
     */
    boolean scrollBy(int scroll) {
        Log.e("scrollBy", "" + scroll);

        home_view_indexes_layout.setVisibility(View.GONE);
        home_view_title_layout.setVisibility(View.GONE);

        links_list_section_title_textview.setVisibility(View.VISIBLE);
        photos_list_section_title_textview.setVisibility(View.VISIBLE);
        biography_list_section_title_textview.setVisibility(View.VISIBLE);
        photos_list_layout.scrollBy(0, scroll);
        links_list_layout.scrollBy(0, scroll);
        biography_list_layout.scrollBy(0, scroll);

        // Negated so the value is positive when the header is open: verticalScroll when fully
        // open, 0 when collapsed.
        int actualScroll = -photos_list_layout.getScrollY();
        Resources r = getResources();
        int magicMarginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics());
        int newPadding2 = actualScroll;

        int dps2X = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());

        int magicMarginBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, r.getDisplayMetrics());

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) home_view_title_layout.getLayoutParams();
        // The left margin goes in a straight line from 60 dp when collapsed to 15 dp when fully
        // open. At density 2 (verticalScroll 308, 60 dp = 120, 15 dp = 30) and actualScroll 154 it
        // is 120 - 90*154/308 = 75. The multiplication happens before the integer division, so
        // precision is lost only once.
        params.setMargins(magicMarginTop - (magicMarginTop - dps2X) * actualScroll / verticalScroll, newPadding2, 0, 0);
        home_view_title_layout.setLayoutParams(params);

        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) photos_list_title_layout.getLayoutParams();
        // The bottom margin grows from 0 when collapsed to 14 dp when fully open. With the same
        // numbers, 154*28/308 = 14 px, which is half of 28.
        params2.setMargins(magicMarginTop - (magicMarginTop - dps2X) * actualScroll / verticalScroll, 0, 0, actualScroll * magicMarginBottom / verticalScroll);
        photos_list_title_layout.setLayoutParams(params2);

        ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) links_list_title_layout.getLayoutParams();
        params3.setMargins(magicMarginTop - (magicMarginTop - dps2X) * actualScroll / verticalScroll, 0, 0, actualScroll * magicMarginBottom / verticalScroll);
        links_list_title_layout.setLayoutParams(params3);

        ViewGroup.MarginLayoutParams params4 = (ViewGroup.MarginLayoutParams) biography_list_title_layout.getLayoutParams();
        params4.setMargins(magicMarginTop - (magicMarginTop - dps2X) * actualScroll / verticalScroll, 0, 0, actualScroll * magicMarginBottom / verticalScroll);
        biography_list_title_layout.setLayoutParams(params4);

        // Clicks stay off until scrollTop or scrollBottom re-enables them after their delay.
        imagesAdapter.setEnabled(false);
        linksAdapter.setEnabled(false);
        listViewClickable = false;
        return true;
    }

    /**
     * Snaps to the fully expanded state. The header sits verticalScroll pixels down with a 15 dp
     * left margin, the page indicators show, and each page is scrolled to -verticalScroll, which
     * opens empty space above its content. Title layouts get the 14 dp bottom margin that scrollBy
     * reaches at full expansion.
     */
    void scrollBottom() {
        Resources r = getResources();
        int magicMarginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
        int dps2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, r.getDisplayMetrics());
        home_view_indexes_layout.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) home_view_title_layout.getLayoutParams();
        params.setMargins(magicMarginTop, verticalScroll, 0, 0);
        home_view_title_layout.setLayoutParams(params);
        home_view_title_layout.setVisibility(View.VISIBLE);

        links_list_section_title_textview.setVisibility(View.GONE);
        photos_list_section_title_textview.setVisibility(View.GONE);
        biography_list_section_title_textview.setVisibility(View.GONE);

        photos_list_layout.scrollTo(0, -verticalScroll);
        links_list_layout.scrollTo(0, -verticalScroll);
        biography_list_layout.scrollTo(0, -verticalScroll);
        ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) photos_list_title_layout.getLayoutParams();
        lp1.setMargins(magicMarginTop, 0, 0, dps2);
        photos_list_title_layout.setLayoutParams(lp1);

        ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) links_list_title_layout.getLayoutParams();
        lp2.setMargins(magicMarginTop, 0, 0, dps2);
        links_list_title_layout.setLayoutParams(lp2);

        ViewGroup.MarginLayoutParams lp3 = (ViewGroup.MarginLayoutParams) biography_list_title_layout.getLayoutParams();
        lp3.setMargins(magicMarginTop, 0, 0, dps2);
        biography_list_title_layout.setLayoutParams(lp3);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imagesAdapter.setEnabled(true);
                linksAdapter.setEnabled(true);
                listViewClickable = true;
            }
        }, 200);
        Log.e("scrollBottom", "done");
    }

    /**
     * Shared by every view inside the three pages. It turns vertical drags into header movement
     * and snaps to open or closed on release. Its fields carry state from one event to the next.
     * historicX and historicY hold where the gesture started. lastX and lastY hold the previous
     * event. firstElementVisible records whether the touched list was at its top when the finger
     * went down. scrollDone marks that a snap has already happened.
     */
    public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        float historicX = 0, historicY = 0, lastX = 0, lastY = 0;
        boolean firstElementVisible = false;
        boolean scrollDone = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int magicPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

            // Read from the photos page only, since all pages move together. It is negative while
            // the header is open, down to -verticalScroll when fully open, and 0 when collapsed.
            int actualScroll = photos_list_layout.getScrollY();
            final float eventX = event.getX();
            final float eventY = event.getY();
            // A positive value means the finger has moved up since ACTION_DOWN; a negative value
            // means it has moved down.
            float deltaY = historicY - eventY;
            float deltaX = historicX - eventX;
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
                    lastX = event.getX();
                    lastY = event.getY();

                    // ListView and GridView report their first visible row. Any other view counts
                    // as at the top when its own scroll offset is 0. The header opens only when
                    // this is true, so pulling down inside a scrolled list scrolls the list
                    // instead.
                    if (v instanceof ListView)
                        firstElementVisible = ((ListView) v).getFirstVisiblePosition() == 0;
                    else if (v instanceof GridView)
                        firstElementVisible = ((GridView) v).getFirstVisiblePosition() == 0;
                    else
                        firstElementVisible = v.getScrollY() == 0;

                    scrollDone = false;

                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Log.e("scrollY1", "" + photos_list_layout.getScrollY());
                    Log.e("scrollY2", "" + links_list_layout.getScrollY());
                    Log.e("scrollY4", "" + biography_list_layout.getScrollY());
                    actualScroll = photos_list_layout.getScrollY();
                    Log.e("onTouchListner", "ACTION_UP");
                    Log.e("verticalScroll", "" + verticalScroll);

                    Log.e("cond1", (deltaY > 0) + "&&" + !scrollDone + "&&" + ((actualScroll < 0 && actualScroll > -verticalScroll) || home_view_title_layout.getVisibility() != View.VISIBLE));
                    Log.e("cond2", "(" + (-deltaY > 0) + "||" + (actualScroll < -verticalScroll / 2) + "||" + !scrollDone + ") &&" + firstElementVisible + "&&" + ((actualScroll < 0 && actualScroll > -verticalScroll) || home_view_title_layout.getVisibility() != View.VISIBLE));
                    // If the release point equals the start point while the header is half-way,
                    // the previous event's position is used instead, so the direction of the last
                    // movement still decides the snap.
                    if (deltaY == 0 && actualScroll < 0 && actualScroll > -verticalScroll) {
                        deltaY = historicY - lastY;
                    }
                    // A net upward gesture with the header partly open, or with the header hidden,
                    // collapses it. The listener consumes the event only if scrollTop actually
                    // moved something.
                    if (deltaY > 0 &&
                            !scrollDone
                            && ((actualScroll < 0 && actualScroll > -verticalScroll) || home_view_title_layout.getVisibility() != View.VISIBLE))
                    {
                        if(scrollTop()) {
                            scrollDone = true;
                            lastX = event.getX();
                            lastY = event.getY();
                            return true;
                        }

                    }
                    else if ((-deltaY > 0
                            || actualScroll < -verticalScroll / 2
                            || !scrollDone)
                            && firstElementVisible
                            && (actualScroll < 0  && actualScroll > -verticalScroll || home_view_title_layout.getVisibility() != View.VISIBLE))
                    {
                        scrollBottom();
                        scrollDone = true;
                        lastX = event.getX();
                        lastY = event.getY();
                        return true;
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.e("onTouchListner", "ACTION_MOVE");
                    // Moves are ignored once a snap has happened, and when there is no vertical
                    // change since the down event.
                    if (!scrollDone && Math.abs(deltaY) > 0) {
                        if (
                                deltaY < 0
                                        && firstElementVisible //going up and first element visible
                                        && (actualScroll > -verticalScroll
                                        || home_view_title_layout.getVisibility() != View.VISIBLE) //contract header and list
                                ) {
                            if (actualScroll == -verticalScroll)
                                actualScroll = -verticalScroll + 1;
                            // lastY - event.getY() is the step since the previous event, negative
                            // when moving down. The max bounds it to the distance left to full
                            // expansion. With verticalScroll 308, scrollY -300 and a 20 px pull,
                            // max(-8, -20) = -8 lands exactly on -308.
                            scrollBy(Math.max(-actualScroll - verticalScroll, (int) (lastY - event.getY())));
                            scrollDone = false;
                            lastX = event.getX();
                            lastY = event.getY();
                            return true;
                        } else if (deltaY > 0
                                && (actualScroll < 0
                                || home_view_title_layout.getVisibility() != View.VISIBLE)) {
                            if (actualScroll == 0)
                                actualScroll = -1;
                            // The min bounds an upward step to the distance back to 0. From
                            // scrollY -10, a 25 px push gives min(10, 25) = 10, ending collapsed
                            // at 0 rather than past it.
                            scrollBy(Math.min(-actualScroll, (int) (lastY - event.getY())));
                            scrollDone = false;
                            lastX = event.getX();
                            lastY = event.getY();
                            return true;
                        } else if (actualScroll < 0 && firstElementVisible) {

                            // While the header is partly open and the list is at its top, sideways
                            // or otherwise unhandled moves are consumed so the list does not
                            // scroll underneath.
                            return true;
                        }
                    }
                    break;
            }
            // Every event that is not consumed above still records its position, so the next move
            // step is measured from here.
            lastX = event.getX();
            lastY = event.getY();
            return false;
        }
    };

	@Override
	public void onResume() {
		Log.e("AccueilActivity", "onReusme");
		super.onResume();
		Log.e("AccueilActivity", "onReusme:done");
	}

    private void showLinks() {

    }
    /*
    Touch listener
    */
    public void setOnTouchListner(final View rootView, View.OnTouchListener onTouchListener) {

        if (rootView != links_list_layout && rootView !=photos_list_layout && rootView != biography_list_layout) {
            if (
                    rootView instanceof LinearLayout
                            || rootView instanceof RelativeLayout) {
                rootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            rootView.setOnTouchListener(onTouchListener);
        }

        // Recursion stops at leaf views and at ListView, whose rows are created later by its
        // adapter. A ListView itself still receives the listener above.
        if (!(rootView instanceof ViewGroup) || rootView instanceof ListView) {
            return;
        }

        final ViewGroup viewGroup = (ViewGroup) rootView;
        final int nrOfChildren = viewGroup.getChildCount();
        for (int i = 0; i < nrOfChildren; i++) {
            final View view = viewGroup.getChildAt(i);
            setOnTouchListner(view, onTouchListener);
        }
    }

    /*
    view Flow class
    */
    public class MusicViewFlow extends ViewFlow {

        public MusicViewFlow(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // If the parent ViewFlow does not intercept, the event is dispatched through this
            // view's own dispatchTouchEvent, and that call's result becomes the intercept
            // decision.
            return super.onInterceptTouchEvent(ev) ? true : dispatchTouchEvent(ev);
        }
    }

    @Override
    public void dataLoaded(Object dataObj) {
        // A null result is reported as an unknown error, and that path also cancels the progress
        // dialog.
        if (dataObj == null) {
            dataLoadingError(Constants.UNKNOWN_ERROR);
        } else {
            if (dataObj instanceof Biography){
                biography = (Biography) dataObj;
                showBiography(biography);
                nextAction = -1;
            } else if (dataObj instanceof ArrayList) {
                // Photo lists are recognised by their first element. An empty list, or a list of
                // another type, is passed as null so the no-photos message appears.
                if(((ArrayList)dataObj).size()>0 && ((ArrayList)dataObj).get(0) instanceof Photo){
                    showPhotos((ArrayList<Photo>) dataObj);
                }else {
                    showPhotos(null);
                }
            }
            MyProgressDialog.cancelProgressDialog();
        }
    }
    /**
     * Hides the loading spinner and text, then either hands the photos to the grid adapter or
     * shows the loading layout with the no-photos message. If the fragment's view is gone,
     * getView() returns null and the exception is swallowed.
     */
    private void showPhotos(ArrayList<Photo> dataObj) {
        try {
            ((ProgressBar) getView().findViewById(R.id.photos_loading_progress_bar)).setVisibility(View.GONE);
            ((TextView) getView().findViewById(R.id.photos_loading_textview)).setVisibility(View.GONE);
            RelativeLayout photos_loading_layout = (RelativeLayout) getView().findViewById(R.id.photos_loading_layout);
            TextView no_content_textview = (TextView) getView().findViewById(R.id.no_photos_text);

            if (dataObj != null && dataObj.size() > 0) {
                photos_loading_layout.setVisibility(View.GONE);
                no_content_textview.setVisibility(View.GONE);
                imagesAdapter.setListImages(dataObj);
            } else {
                photos_loading_layout.setVisibility(View.VISIBLE);
                no_content_textview.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){

        }
    }

    public void playVideoFortrack(Track currenttrack) {
    }

    public void playPhoto(Photo currentphoto) {
    }

    /**
     * Shows a toast for the error type only while the activity has window focus. The timeout and
     * connection branches return early and cancel the progress dialog themselves. The other
     * branches reach the final cancel, which also runs when getActivity() is null and the
     * exception is caught.
     */
    @Override
    public void dataLoadingError(int errorTypeId) {
        try {
            if (errorTypeId == Constants.CONNECTION_TIMEOUT_ERROR && getActivity().hasWindowFocus()) {
                MyProgressDialog.cancelProgressDialog();
                MyToast.showToast(getActivity(), getString(R.string.connectionTimeoutError), Toast.LENGTH_SHORT);
                return;
            }

            if (errorTypeId == Constants.CONNECTION_ERROR && getActivity().hasWindowFocus()) {
                MyProgressDialog.cancelProgressDialog();
                MyToast.showToast(getActivity(), getString(R.string.connectionError), Toast.LENGTH_SHORT);
                return;
            }

            if (errorTypeId == Constants.DATA_PARSING_ERROR && getActivity().hasWindowFocus()) {
                MyToast.showToast(getActivity(), getString(R.string.dataParsingError), Toast.LENGTH_SHORT);
            }
            if (errorTypeId == Constants.UNKNOWN_ERROR && getActivity().hasWindowFocus()) {
                MyToast.showToast(getActivity(), getString(R.string.unknownError), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyProgressDialog.cancelProgressDialog();
    }

    public void onBackPressed() {
        try {
            getActivity().onBackPressed();
        } catch (Exception e) {

        }
    }

    public boolean onBack() {
        return false;
    }

    public void displayAllVideos() {
    }

    /**
     * Shows the photos loading overlay, reports an analytics screen view whose failure is ignored,
     * then requests the photos for the current-language artist by getId(). The result arrives in
     * dataLoaded or dataLoadingError.
     */
    void getPhotos(String sortOption, View v) {

        RelativeLayout photos_loading_layout = (RelativeLayout) v.findViewById(R.id.photos_loading_layout);
        photos_loading_layout.setVisibility(View.VISIBLE);
        ProgressBar photos_loading_progress_bar = (ProgressBar) v.findViewById(R.id.photos_loading_progress_bar);
        photos_loading_progress_bar.setVisibility(View.VISIBLE);
        TextView photos_loading_text = (TextView) v.findViewById(R.id.photos_loading_textview);
        photos_loading_text.setVisibility(View.VISIBLE);
           /*google analytics tracking*/
        try {
            StatsManager.getInstance().sendGoogleAnalyticsView(GoogleAnalyticsEvents.ExploreScreen
                    + ": " + GoogleAnalyticsEvents.Photos);
        } catch (Exception e) {
        }
        Artist album = Artist.getInstance(DataManager.getInstance().getLanguage());
        DataManager.getInstance().     getArtistPhotosById(album.    getId(), this);


    }

    /**
     * Same flow as getPhotos, but it uses the biography overlay and requests the biography by
     * getArtistId() rather than getId().
     */
    void getBiography(View v) {

        RelativeLayout biography_loading_layout = (RelativeLayout) v.findViewById(R.id.biography_loading_layout);
        biography_loading_layout.setVisibility(View.VISIBLE);
        ProgressBar biography_loading_progress_bar = (ProgressBar) v.findViewById(R.id.biography_loading_progress_bar);
        biography_loading_progress_bar.setVisibility(View.VISIBLE);
        TextView biography_loading_text = (TextView) v.findViewById(R.id.biography_loading_textview);
        biography_loading_text.setVisibility(View.VISIBLE);
           /*google analytics tracking*/
        try {
            StatsManager.getInstance().sendGoogleAnalyticsView(GoogleAnalyticsEvents.ExploreScreen
                    + ": " + GoogleAnalyticsEvents.Biography);
        } catch (Exception e) {
        }
        Artist album = Artist.getInstance(DataManager.getInstance().getLanguage());
        DataManager.getInstance().     getArtistBiographyById(album.    getArtistId(), this);


    }

    /**
     * Gives the button for the selected page the index1 background and the others index2. The
     * fourth button is always hidden, since only three pages exist.
     */
    public void setView(int position, View v) {


        if (position != currentViewFlowIndex) {
            Button b1 = (Button) v.findViewById(R.id.button01);
            Button b2 = (Button) v.findViewById(R.id.button02);
            Button b3 = (Button) v.findViewById(R.id.button03);
            Button b4 = (Button) v.findViewById(R.id.button04);
            b4.setVisibility(View.GONE);

            if (position == 0)
                b1.setBackgroundResource(R.drawable.home_view_index1);
            else
                b1.setBackgroundResource(R.drawable.home_view_index2);

            if (position == 1)
                b2.setBackgroundResource(R.drawable.home_view_index1);
            else
                b2.setBackgroundResource(R.drawable.home_view_index2);

            if (position == 2)
                b3.setBackgroundResource(R.drawable.home_view_index1);
            else
                b3.setBackgroundResource(R.drawable.home_view_index2);

            if (position == 3)
                b4.setBackgroundResource(R.drawable.home_view_index1);
            else
                b4.setBackgroundResource(R.drawable.home_view_index2);

        }


    }

    /**
     * Must be called before onCreateView to take effect, because the value is read only there and
     * in nothing the ViewFlow listener uses.
     */
    public void setPosition(int page) {
        position = page;

    }

    /**
     * Fades the image out, swaps in new_image when the fade-out ends, then fades back in. The swap
     * waits for the listener so the change is never visible mid-animation.
     */
    public static void changeImageViewAnimated(final Context c, final ImageView v, final int new_image) {
        Animation anim_out = AnimationUtils.loadAnimation(c, android.R.anim.fade_out);
        final Animation anim_in = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
        anim_out.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                v.setImageResource(new_image);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {}
                });
                v.startAnimation(anim_in);
            }
        });
        v.startAnimation(anim_out);
    }
    /**
     * Steps the ViewFlow one page at a time with postViewSwitched until getSelectedItemPosition()
     * equals idx. Each loop ends only when those calls move the selection.
     */
    public void displayView(int idx) {
        if (viewFlow.getSelectedItemPosition() < idx) {
            while (viewFlow.getSelectedItemPosition() < idx) {
                viewFlow.postViewSwitched(1);
            }


        } else if (viewFlow.getSelectedItemPosition() > idx) {
            while (viewFlow.getSelectedItemPosition() > idx) {
                viewFlow.postViewSwitched(-1);
            }
        }
    }

    /**
     * Hands the list and start index to the shared player singleton, tagged with an analytics
     * action, then asks the host MainActivity to show the player.
     */
    public void playVideos(ArrayList<Video> listVideos, int startPosition) {
		/*lancement du player*/
        SharedPlayer player = SharedPlayer.getInstance();
        player.playVideos(listVideos, startPosition, GoogleAnalyticsEvents.StreamATrackFromExploreAction);
        ((MainActivity) getActivity()).startPlayer();
    }
    /**
     * Builds an HTML page from the biography text and loads it into the WebView, then shows or
     * hides the no-content overlay.
     */
    private void showBiography(Biography b) {
        try {

            biographyView.setVisibility(View.VISIBLE);
            biographyView.setBackgroundColor(0);
            WebSettings settings = biographyView.getSettings();
            settings.setTextSize(WebSettings.TextSize.SMALLER);
            String lang = DataManager.getInstance().getLanguage();
            String html = b.getBiography();
            if (html != null) {

                // turn *text* into bold text
                while (html.indexOf("*") > -1) {

                    int index1 = html.indexOf("*");
                    int index2 = html.indexOf("*", index1 + 1);
                    if (index2 < 0)
                        break;
                    html = (html.substring(0, index1) + "<b>" + html.substring(index1 + 1, index2) + "</b>" +
                            html.substring(index2 + 1, html.length()));
                }
                String firsthtml = "<html><head></head><body bgcolor='#F3F3F0'>";
                String lasthtml = "</body><html>";
                String style_textarticle = "<table><tr><td";
                String textArticle = "";
                // Arabic text is right-aligned and keeps its raw newlines. Every other language
                // gets justified text with newlines turned into <br> tags.
                if (lang.equalsIgnoreCase("ar"))
                    textArticle +=  " style='text-align:right'>" + html + "</td></tr></table>";
                else {
                    html = html.replaceAll("\n", "<br>");
                    textArticle += " style='text-align:justify'>" + html + "</td></tr></table>";
                }
                html = firsthtml + style_textarticle + textArticle + "<br/><br/>" + lasthtml;
                biographyView.setVisibility(View.VISIBLE);
                biographyView.clearView();
                // A blank page in the same background colour is loaded first, so the previous
                // biography does not show while the new HTML renders.
                biographyView.loadDataWithBaseURL(null,
                        "<html><head></head><body bgcolor='#F3F3F0'></body></html>",
                        "text/html", "utf-8", null);
                biographyView.loadDataWithBaseURL(
                        null, html, "text/html", "utf-8", null);
            }

            ((ProgressBar) getView().findViewById(R.id.biography_loading_progress_bar)).setVisibility(View.GONE);
            ((TextView) getView().findViewById(R.id.biography_loading_textview)).setVisibility(View.GONE);
            RelativeLayout biography_loading_layout = (RelativeLayout) getView().findViewById(R.id.biography_loading_layout);
            TextView no_content_textview = (TextView) getView().findViewById(R.id.no_biography_text);
            // Text of 2 characters or fewer counts as empty, matching the length < 3 reload check
            // in the ViewFlow listener.
            if (b == null || b.getBiography() == null || b.getBiography().length() <= 2) {
                biography_loading_layout.setVisibility(View.VISIBLE);
                no_content_textview.setVisibility(View.VISIBLE);
            } else {
                biography_loading_layout.setVisibility(View.GONE);
                no_content_textview.setVisibility(View.GONE);
            }
        } catch (Exception e){

        }
    }

    /**
     * Sizes the photo grid, links list and biography WebView to the screen height minus the
     * mini-player, when it is shown, minus 70 dp. Each gets a bottom margin of -verticalScroll so
     * it can extend below its parent by the collapse distance. For example, a 1920 px screen with
     * a 120 px mini player at density 3 gives 1920 - 120 - 210 = 1590 px.
     */
    public void setListViewsLayoutParams(View v) {
        int bottomMargin = 0;
        if (((MainActivity) getActivity()).isMiniPlayerVisible()) {
            bottomMargin = ((MainActivity) getActivity()).getMiniPlayerHeight();

        }
        Resources r = getResources();
        int screenHeight = r.getDisplayMetrics().heightPixels - bottomMargin;

        // The three view fields are found again from v, so this method can be called with any
        // inflated layout that has these ids.
        photoGridView = (GridView) v.findViewById(R.id.photosListview);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) photoGridView.getLayoutParams();
        layoutParams.bottomMargin = -verticalScroll;
        int listHeight = screenHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, r.getDisplayMetrics());
        layoutParams.height = listHeight;
        photoGridView.setLayoutParams(layoutParams);

        linksListView = (ListView) v.findViewById(R.id.linksListView);
        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) linksListView.getLayoutParams();
        layoutParams2.bottomMargin = -verticalScroll;
        listHeight = screenHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, r.getDisplayMetrics());
        layoutParams2.height = listHeight;
        linksListView.setLayoutParams(layoutParams2);

        biographyView = (WebView) v.findViewById(R.id.biography_webview);
        ViewGroup.MarginLayoutParams layoutParams3 = (ViewGroup.MarginLayoutParams) biographyView.getLayoutParams();
        layoutParams3.bottomMargin = -verticalScroll;
        listHeight = screenHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, r.getDisplayMetrics());
        layoutParams3.height = listHeight;
        biographyView.setLayoutParams(layoutParams3);

    }
}
