/*
 * Shows an artist's photos in two linked galleries: a full-size one and a thumbnail strip. The
 * caller sets the artist and start position through setParams before the view is built.
 * onCreateView then wires both galleries to empty adapters and asks DataManager for the photos,
 * passing this fragment as the callback. dataLoaded numbers the photos from 1, hands one list to
 * both adapters and selects the clamped position in each. photoPosition is the shared state: a
 * selection in the strip moves the full-size gallery and updates the position text and analytics
 * view, while a selection in the full-size gallery moves the strip.
 */
package com.vallenix.artist.activities.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.managers.StatsManager;
import com.vallenix.artist.model.Photo;
import com.vallenix.artist.model.utils.GoogleAnalyticsEvents;
import com.vallenix.artist.utils.Constants;
import com.vallenix.artist.views.DistantImageBackgroundView;
import com.vallenix.artist.views.DistantImageView;
import com.vallenix.artist.views.MyProgressDialog;
import com.vallenix.artist.views.MyToast;
import com.vallenix.artist.views.TGallery;

import fm.elissa.R;

import java.util.ArrayList;
import java.util.List;

public class PhotosDiapoFragment extends Fragment implements DataManager.DataLoadCallback {

    public static final String TAG = "PhotosDiapoFragment";

    /**
     * Full-size gallery, fed by adapter; its selection is kept in step with the strip.
     */
    private TGallery gallery;
    /**
     * Thumbnail strip, fed by imagesListViewAdapter; its selection listener is the one that
     * updates photoPosition, the text and the frame.
     */
    private Gallery photosListview;
    /**
     * Zero-based position of the shown photo, shared by both galleries and saved with the instance
     * state.
     */
    private int photoPosition;
    private int photosNumber;
    private ImageAdapter adapter;
    /**
     * Stays empty until dataLoaded replaces it, so lookups by position before then throw and are
     * caught in the strip listener.
     */
    private ArrayList<Photo> photosList = new ArrayList<>();
    private TextView positionText;
    private ImagesListViewAdapter imagesListViewAdapter;
    /**
     * Hidden at start, while the strip is touched and right after a strip click; shown again once
     * a strip selection lands.
     */
    private ImageView photoFrame;

    String artistId;
    String artistName;
    float x = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.player_diaporama, container, false);
        // Reads back the four values saved by onSaveInstanceState; on a first creation they come
        // from setParams instead.
        if (savedInstanceState != null) {
            setParams(savedInstanceState.getString("artistId"), savedInstanceState.getString("artistName"),
                    savedInstanceState.getInt("photoPosition"), savedInstanceState.getInt("photosNumber"));
        }

        YalaApplication.getInstance().setContext(getActivity());

        gallery = (TGallery) view.findViewById(R.id.player_gallery_view);
        photosListview = (Gallery) view.findViewById(R.id.photos_listview);

        photoFrame = (ImageView) view.findViewById(R.id.photo_frame);
        photoFrame.setVisibility(View.INVISIBLE);

        // The adapters are built here because their constructor reads display metrics through
        // getActivity(); both start empty and get the loaded list in dataLoaded.
        adapter = new ImageAdapter(getActivity(), new ArrayList<Photo>());
        imagesListViewAdapter = new ImagesListViewAdapter(getActivity(),
                new ArrayList<Photo>());

        gallery.setAdapter(adapter);
        photosListview.setAdapter(imagesListViewAdapter);

        photosListview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // Any exception here is swallowed: if photosList has no item at this position, the
                // steps after the failing lookup are skipped and the text and frame are left as
                // they were.
                try {
                    photoPosition = position;
                    gallery.setSelection(photoPosition);
                    // Shows the 1-based index set in dataLoaded, e.g. "3/12" for position 2 when
                    // photosNumber is 12.
                    positionText.setText(photosList.get(photoPosition).getIndex() + "/"
                            + photosNumber);
                    photoFrame.setVisibility(View.VISIBLE);

                    StatsManager
                            .getInstance()
                            .sendGoogleAnalyticsView(
                                    GoogleAnalyticsEvents.NowPlayingScreen + ": "
                                            + GoogleAnalyticsEvents.ArtistPhoto
                                            + " " + photosList.get(photoPosition).getIndex()
                                            + " " + artistName + " " + artistId);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        photosListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                photoFrame.setVisibility(View.INVISIBLE);

                photoPosition = position;
                photosListview.setSelection(position);
                // The frame stays hidden for 300 ms while the UI thread goes on drawing.
                // Selection is applied before and after the pause.
                photosListview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        photosListview.setSelection(position);
                        photoFrame.setVisibility(View.VISIBLE);
                    }
                }, 300);
            }
        });

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The check keeps a selection made from the strip from being set on the strip a
                // second time when the full-size gallery echoes it.
                if (photosListview.getSelectedItemPosition() != position) {
                    photosListview.setSelection(position);
                }
            }
        });

        photosListview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                photoFrame.setVisibility(View.INVISIBLE);
                // Returning false leaves the touch unconsumed, so the strip still scrolls and
                // still gets its clicks.
                return false;
            }
        });

        // The photos arrive later through dataLoaded, or a failure through dataLoadingError.
        DataManager.getInstance().getArtistPhotosById(artistId, PhotosDiapoFragment.this);

        positionText = (TextView) view.findViewById(R.id.photo_position);
        // Placeholder until data arrives; the + 1 matches the 1-based index dataLoaded assigns, so
        // position 0 shows "1/12".
        positionText.setText((photoPosition + 1) + "/" + photosNumber);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host must be a MainActivity; the back button shown here is swapped back for the menu
        // button in onDetach.
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity()).displayBackButton();

    }

    @Override
    public void onDetach() {
        super.onDetach();

        ((MainActivity) getActivity()).displayMenuButton();
    }

    /**
     * photo_position is used as a 0-based index into the loaded list; dataLoaded brings one beyond
     * its end back to the last photo. photos_number is shown as the total as given, not recomputed
     * from the list. The four values are kept across a re-creation of the fragment.
     */
    public void setParams(String artist_id, String artist_name, int photo_position, int photos_number) {
        artistId = artist_id;
        artistName = artist_name;
        photoPosition = photo_position;
        photosNumber = photos_number;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateView.
        outState.putString("artistId", artistId);
        outState.putString("artistName", artistName);
        outState.putInt("photoPosition", photoPosition);
        outState.putInt("photosNumber", photosNumber);
    }

    public class ImageAdapter extends BaseAdapter {

        protected Context context;
        protected List<Photo> images = new ArrayList<Photo>();
        /**
         * Display width and height in pixels, read once at construction; full-size items fill the
         * whole display and thumbnails take a quarter of its width.
         */
        protected int wt, ht;

        public ImageAdapter() {
        }

        /**
         * Calls getActivity(), so it must run while the fragment is attached to an activity.
         */
        public ImageAdapter(Context c, List<Photo> list) {
            context = c;
            images = list;

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            ht = displaymetrics.heightPixels;
            wt = displaymetrics.widthPixels;
        }

        public List<Photo> getImages() {
            return images;
        }

        public void setImages(List<Photo> images) {
            this.images = images;
            // Tells the gallery to rebuild its items from the new list, which is kept as given
            // rather than copied here.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return images != null ? images.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            DistantImageBackgroundView i = null;
            Photo photo = images.get(position);

            // A recycled view is reused as it is and cast back, so convertView must be an item
            // view this adapter created; only a new view gets its scale type and its display-sized
            // layout.
            if (convertView == null) {
                i = new DistantImageBackgroundView(context);
                v = i;
                i.setScaleType(ImageView.ScaleType.FIT_CENTER);
                i.setLayoutParams(new Gallery.LayoutParams(wt, ht));

            }
            else {
                i = (DistantImageBackgroundView) convertView;
                v = i;
            }

            // The display width picks the image size: a 720-pixel-wide display loads the large
            // URL, a 240-pixel one the medium URL.
            if (wt >= 320) {
                i.setUrl(photo.getLargeUrl());
            }
            else {
                i.setUrl(photo.getMediumUrl());
            }

            if (v == null) {
                v = new View(getActivity());
            }

            return v;
        }
    }

    /**
     * Thumbnail variant: it inherits the list, context and display size but builds smaller views
     * and loads smaller images.
     */
    public class ImagesListViewAdapter extends ImageAdapter {

        public ImagesListViewAdapter(Context c, ArrayList<Photo> images) {
            super(c, images);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;

            // A position past the list's end gets the empty View made below instead of an image.
            if (images != null && images.size() > position) {

                DistantImageView i = null;
                Photo photo = images.get(position);

                if (convertView == null) {
                    i = new DistantImageView(context);
                    v = i;
                    i.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Each thumbnail is a quarter of the display width, e.g. 180 px on a 720-px
                    // display, and fills the strip's height.
                    i.setLayoutParams(new Gallery.LayoutParams(wt / 4, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                else {
                    i = (DistantImageView) convertView;
                    v = i;
                }

                // The test is strictly greater than 320, so a 320-pixel display gets the thumb URL
                // here while the full-size gallery uses the large one.
                if (wt > 320) {
                    i.setUrl(photo.getMediumUrl());
                }
                else {
                    i.setUrl(photo.getThumbUrl());
                }

            }

            if (v == null) {
                v = new View(getActivity());
            }

            return v;
        }
    }

    @Override
    public void dataLoaded(Object datas) {
        // A null result counts as an unknown error; dataLoadingError shows toasts only for timeout
        // and connection errors, so this path just closes the progress dialog.
        if (datas == null) {
            dataLoadingError(Constants.UNKNOWN_ERROR);
        }
        else if (datas instanceof ArrayList<?>) {
            photosList = (ArrayList<Photo>) datas;

            // The 1-based index is what the position text and analytics show; the third photo gets
            // index 3.
            for (int i = 0; i < photosList.size(); i++) {
                photosList.get(i).setIndex(i + 1);
            }

            // A position beyond the list's end shows its last photo; an empty list shows none.
            photoPosition = Math.min(photoPosition, photosList.size() - 1);
            // For an empty list, min gives -1, which is reset to 0, and the method returns before
            // the adapters or selections change.
            if (photoPosition < 0) {
                photoPosition = 0;
                return;
            }
            // With 5 photos and a saved position of 7, photoPosition becomes 4 and the text reads
            // "5/" followed by photosNumber.
            positionText.setText(photosList.get(photoPosition).getIndex() + "/" + photosNumber);

            // Both adapters get the same list instance, so a position means the same photo in each
            // gallery.
            adapter.setImages(photosList);
            imagesListViewAdapter.setImages(photosList);
            gallery.setSelection(photoPosition);
            photosListview.setSelection(photoPosition);

            StatsManager
                    .getInstance()
                    .sendGoogleAnalyticsView(
                            GoogleAnalyticsEvents.NowPlayingScreen + ": "
                                    + GoogleAnalyticsEvents.ArtistPhoto
                                    + " " + photosList.get(photoPosition).getIndex()
                                    + " " + artistName + " " + artistId);
        }
    }

    @Override
    public void dataLoadingError(int errorId) {

        try {
            // A toast shows only while the activity window has focus; if getActivity() returns
            // null after detach, the exception is caught below.
            if (errorId == Constants.CONNECTION_TIMEOUT_ERROR && getActivity().hasWindowFocus()) {
                MyToast.showToast(getActivity(),
                        getString(R.string.connectionTimeoutError),
                        Toast.LENGTH_SHORT);
            }
            if (errorId == Constants.CONNECTION_ERROR && getActivity().hasWindowFocus()) {
                MyToast.showToast(getActivity(),
                        getString(R.string.connectionError),
                        Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the try block for every error, so the dialog closes even when no toast
        // is shown.
        MyProgressDialog.cancelProgressDialog();
    }

}
