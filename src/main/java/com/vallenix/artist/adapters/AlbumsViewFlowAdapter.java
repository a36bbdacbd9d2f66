/*
 * Supplies one page per album to a flow view, with the album name as each page's title. Each page
 * shows the album's images, a "likes | year | duration" line, action buttons and a nested track
 * list driven by a HomeTracksAdapter. When an album has no tracks yet, getView asks DataManager to
 * load it with this adapter as the callback. dataLoaded copies the loaded tracks and like count
 * into the matching album and redraws only when that album is within one page of the position set
 * through setCurrrentPostion. Play, shuffle and share first check connectivity and show a toast
 * when offline; playback goes through the SharedPlayer singleton followed by
 * MainActivity.startPlayer.
 */
package com.vallenix.artist.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.managers.BillingManager;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Likable;
import com.vallenix.artist.model.Like;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.utils.GoogleAnalyticsEvents;
import com.vallenix.artist.model.utils.ShareManager;
import com.vallenix.artist.utils.ConnexionManager;
import com.vallenix.artist.utils.SharedPlayer;
import com.vallenix.artist.views.DistantImageView;
import com.vallenix.artist.views.MyToast;

import fm.elissa.R;

import java.util.ArrayList;

import org.taptwo.android.widget.TitleProvider;

public class AlbumsViewFlowAdapter extends BaseAdapter implements TitleProvider,DataManager.DataLoadCallback
{

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Held by reference from setAlbums; null gives zero pages and empty titles.
	 */
	ArrayList<Album> albums;
	/**
	 * marginBottom is the mini-player height used by setListViewsLayoutParams. verticalScroll is
	 * the 147dp offset in pixels; scrollBottom computes it and setListViewsLayoutParams reads it,
	 * so scrollBottom must run first, as it does in getView.
	 */
	boolean scrollBottom = true;
	int marginBottom = 0;
	int verticalScroll = 0;
	/**
	 * These two views sit outside the pages and may be null. scrollBottom hides the first and
	 * moves the second each time a page is inflated.
	 */
	LinearLayout indexes_layout;
	RelativeLayout section_title_layout;
	public AlbumsViewFlowAdapter(Context context,LinearLayout indexes_layout,RelativeLayout section_title_layout)
	{
		super();
		this.context = context;
		this.indexes_layout = indexes_layout;
		this.section_title_layout = section_title_layout;
		mInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Caches the child views of one inflated page; it is stored as the page's tag so recycled
	 * pages skip the findViewById calls.
	 */
	static class ViewHolder
	{
		TextView tracks_list_view_title_textview;
		ListView tracksListView;
		RelativeLayout tracks_list_layout;
		DistantImageView tracks_list_view_image_bg;
		DistantImageView tracks_list_view_album_image;
		Button tracks_list_play_btn;
		TextView tracks_list_view_description_textview;
		ImageButton tracks_list_action_play_btn;
		ImageButton tracks_list_action_shuffle_btn;
		ImageButton tracks_list_action_share_btn;
		ImageButton tracks_list_action_like_btn;
	}

	public void setAlbums(ArrayList<Album> albums)
	{
		this.albums = albums;
	}

	@Override
	public int getItemViewType(int position)
	{
		return position ;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getCount()
	{
		return albums == null ? 0 :albums.size();
	}

	@Override
	public Object getItem(int position)
	{
		return (albums != null && position < albums.size())? albums.get(position):null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Set by the owner to the visible page and read only by dataLoaded to decide whether to
	 * redraw; it starts at 0.
	 */
	private int currentPosition;
	public void setCurrrentPostion(int position)
	{
		currentPosition = position;
	}
	public int getCurrentPosition()
	{
		return currentPosition;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Log.e("AlbumsViewFlowAdapter", ""+position);
		final ViewHolder holder;
		// A page is inflated when there is no recycled view or the recycled view carries no
		// holder. The scroll offset and list height are applied only here, so a recycled page
		// keeps the mini-player height that applied when it was created.
		if(convertView == null || convertView.getTag() == null)
		{
			convertView =  mInflater.inflate(R.layout.album_tracks_list_view, null);
			holder = new ViewHolder();
			holder.tracks_list_view_title_textview = (TextView) convertView.findViewById(R.id.tracks_list_view_title_textview);
			holder.tracksListView = (ListView) convertView.findViewById(R.id.tracksListView);
			holder.tracks_list_layout = (RelativeLayout) convertView.findViewById(R.id.tracks_list_layout);
			holder.tracks_list_view_image_bg = (DistantImageView) convertView.findViewById(R.id.tracks_list_view_image_bg);
			holder.tracks_list_view_album_image = (DistantImageView) convertView.findViewById(R.id.tracks_list_view_album_image);
			holder.tracks_list_play_btn = (Button) convertView.findViewById(R.id.tracks_list_play_btn);
			holder.tracks_list_view_description_textview = (TextView) convertView.findViewById(R.id.tracks_list_view_description_textview);
			holder.tracks_list_action_play_btn = (ImageButton) convertView.findViewById(R.id.tracks_list_action_play_btn);
			holder.tracks_list_action_shuffle_btn = (ImageButton) convertView.findViewById(R.id.tracks_list_action_shuffle_btn);
			holder.tracks_list_action_share_btn = (ImageButton) convertView.findViewById(R.id.tracks_list_action_share_btn);
			holder.tracks_list_action_like_btn = (ImageButton) convertView.findViewById(R.id.tracks_list_action_like_btn);
			scrollBottom(holder.tracks_list_layout);
			setListViewsLayoutParams(holder.tracksListView);

			convertView.setTag(holder);


		}
		else
		{
			holder = (ViewHolder) convertView.getTag();

		}

		if(albums != null && position < albums.size())
		{
			final Album album = albums.get(position);
			holder.tracks_list_view_title_textview.setText(album.getAlbumName());
			// A negative like count is shown as 0; for example -1 gives "0 | 2010 | 45:00" for an
			// album from 2010 lasting 45 minutes.
			if(album.getLikesNumber() > -1)
				holder.tracks_list_view_description_textview.setText(album.getLikesNumber()+" | "+album.getYear()+" | "+album.getDurationString());
			else
				holder.tracks_list_view_description_textview.setText(0+" | "+album.getYear()+" | "+album.getDurationString());

			if(album.getMediumPhotoUrl() != null)
				holder.tracks_list_view_album_image.setUrl(album.getMediumPhotoUrl());

			if(album.getLargePhotoUrl() != null)
				holder.tracks_list_view_image_bg.setUrl(album.getLargePhotoUrl());

			// Each getView call while tracks are still null sends another request. The loaded
			// tracks arrive through dataLoaded.
			if(album.getTracks() == null)
			{
				DataManager.getInstance().getAlbumById(album,this);
			}

			holder.tracks_list_view_album_image.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The three play buttons do nothing until the tracks have loaded, and all of
					// them start from the first track.
					if(album.getTracks() != null)
					playAlbum(album,0);
				}});
			holder.tracks_list_play_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(album.getTracks() != null)
					playAlbum(album,0);
				}});
			holder.tracks_list_action_play_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(album.getTracks() != null)
					playAlbum(album,0);
				}});
			holder.tracks_list_action_share_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					shareAlbum(album);
				}});
			holder.tracks_list_action_shuffle_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(album.getTracks() != null)
					{
						// playAlbum may itself set play mode 0, so mode 3 is applied after it; in
						// the reverse order playAlbum could overwrite it. Any exception from the
						// player is ignored.
						playAlbum(album,0);
						try
						{
							if(!SharedPlayer.getInstance().isShuffleOn())
								SharedPlayer.getInstance().setPlayMode(3);
						}
						catch(Exception ex){}
					}
				}});

			setLikeStatus(holder.tracks_list_action_like_btn, album);
			Log.e("getView", "album"+album.getAlbumName()+":"+album.getTracks());

			// A new track adapter is built on every bind. The header is added before the tracks,
			// so list position 0 is the header and track index is position minus 1. Tapping row 3
			// plays from track 2; rows with no item, such as the header, are ignored.
			final HomeTracksAdapter homeTracksAdapter = new HomeTracksAdapter(context);
			homeTracksAdapter.setAlbumTracks(true);
			holder.tracksListView.setAdapter(homeTracksAdapter);
			holder.tracksListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id)
				{
					// position 0 is the list header, and the loader row has no track
					if (homeTracksAdapter.getItem(position) != null)
						playAlbum(album,position - 1);
				}
			});
			homeTracksAdapter.addHeader();
			homeTracksAdapter.setTracks(album.getTracks());
		}

		return convertView;
	}
	@Override
	public String getTitle(int position)
	{
		// Out-of-range positions get an empty title instead of throwing.
		return (albums != null && position < albums.size())?albums.get(position).getAlbumName():"";
	}

	@Override
	public void dataLoaded(Object data)
	{
		Log.e("AlbumsViewFlowAdapter", "dataLoaded"+data);
		// Data that is not an Album is ignored. The loop needs albums to be non-null. The first
		// album with an equal id gets the new tracks and likes, so views already holding that
		// Album object see the update. Only the current page and its neighbours trigger a redraw:
		// with current page 4, a load for index 3, 4 or 5 redraws. Other albums update silently
		// and show their tracks when their page is next built.
		if(data instanceof Album)
		{
			Album album = (Album)data;
			for(int i=0;i<albums.size();i++)
			{
				if(album.getAlbumId().equals(albums.get(i).getAlbumId()))
				{
					albums.get(i).setTracks(album.getTracks());
					albums.get(i).setLikesNumber(album.getLikesNumber());
					if(getCurrentPosition() == i || getCurrentPosition() == (i+1) || getCurrentPosition() == (i-1))
						notifyDataSetChanged();
					return;
				}
			}
		}

	}

	@Override
	public void dataLoadingError(int error_code) {
	}

	public void setOnTouchListner(View view,View.OnTouchListener listener,RelativeLayout tracks_list_layout)
	{
		// Every view except tracks_list_layout gets the touch listener. Linear and relative
		// layouts also get an empty click listener, which makes them clickable.
		if(view != tracks_list_layout)
		{
			if(view instanceof LinearLayout || view instanceof RelativeLayout)
			{
				view.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// don't do any things
					}});
			}
			view.setOnTouchListener(listener);
		}
		// The recursion walks every child group but does not descend into a ListView's rows. The
		// ListView itself still receives the listener, and tracks_list_layout's own children are
		// still visited.
		if (view instanceof ViewGroup && !(view instanceof ListView))
		{
			ViewGroup viewGroup = (ViewGroup) view;
			final int nrOfChildren = viewGroup.getChildCount();
			for (int childNr = 0; childNr < nrOfChildren; childNr++) {
				final View nextChild = viewGroup.getChildAt(childNr);
				setOnTouchListner(nextChild,listener,tracks_list_layout);
			}
		}
	}
	void scrollBottom(RelativeLayout tracks_list_layout)
	{
		// dp values are converted to pixels for the current screen; for example, at density 2.0,
		// 147dp becomes 294px.
		Resources r = context.getResources();

		int marginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, r.getDisplayMetrics());
		int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 147, r.getDisplayMetrics());
		// This local marginBottom shadows the field and applies only to the title layout's bottom
		// margin.
		int marginBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, r.getDisplayMetrics());
		verticalScroll = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 147, r.getDisplayMetrics());
		if(indexes_layout != null)
			indexes_layout.setVisibility(View.GONE);

		if(section_title_layout != null)
		{
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) section_title_layout.getLayoutParams();
			layoutParams.setMargins(marginLeft, marginTop, 0, 0);
			section_title_layout.setLayoutParams(layoutParams);
		}
		// Scrolling to a negative y shifts the page content down by verticalScroll pixels, leaving
		// room above the title for the section title moved to the 147dp top margin.
		tracks_list_layout.scrollTo(0, -verticalScroll);

		RelativeLayout tracks_list_title_layout = (RelativeLayout) tracks_list_layout.findViewById(R.id.tracks_list_title_layout);
		ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams)tracks_list_title_layout.getLayoutParams();
		lp.setMargins(marginLeft, 0, 0, marginBottom);
		tracks_list_title_layout.setLayoutParams(lp);
		scrollBottom = true;
	}
	public void playTracks(ArrayList<Track> tracks,int startIndex)
	{
		if(!ConnexionManager.isConnectedOnInternet(context))
		{
			MyToast.showToast(context, context.getString(R.string.checkConnection), Toast.LENGTH_SHORT);
		}
		else
		{
			SharedPlayer.getInstance().playTracks(tracks,startIndex,GoogleAnalyticsEvents.StreamATrackFromExploreAction);
			MainActivity.getInstance().startPlayer();
		}
	}
	/**
	 * After playback starts, shuffle is switched off by setting mode 0 if it was on. The shuffle
	 * button relies on this order.
	 */
	public void playAlbum(Album album,int startIndex)
	{
		if(!ConnexionManager.isConnectedOnInternet(context))
		{
			MyToast.showToast(context, context.getString(R.string.checkConnection), Toast.LENGTH_SHORT);
		}
		else
		{
			SharedPlayer.getInstance().playAlbum(album,album.getTracks(),startIndex,GoogleAnalyticsEvents.StreamATrackFromExploreAction);
			MainActivity.getInstance().startPlayer();
			try
			{
				if(SharedPlayer.getInstance().isShuffleOn())
					SharedPlayer.getInstance().setPlayMode(0);
			}
			catch(Exception ex){}
		}
	}
	public void shareAlbum(Album album)
	{
		if(!ConnexionManager.isConnectedOnInternet(context))
		{
			MyToast.showToast(context, context.getString(R.string.checkConnection), Toast.LENGTH_SHORT);
		}
		else
		{
			ShareManager.showPopupShare(album, MainActivity.getInstance(),MainActivity.getInstance());
		}

	}
	/**
	 * The image and click handler are set from the model's current liked state. A click flips the
	 * state on the model first, then updates the image and sends a like or unlike request carrying
	 * the item's id, type and the item itself.
	 */
	public void setLikeStatus(final ImageButton view,final Likable likable)
	{
		if(likable.isLiked())
			view.setImageResource(R.drawable.albums_list_action_like_h);
		else
			view.setImageResource(R.drawable.albums_list_action_like);

		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Log.e("holder.ratingImageView", "onClick");
				likable.setLiked(!likable.isLiked());
				Like like = new Like();
				like.setId(likable.getId());
				like.setType(likable.getType());
				like.setLikable(likable);
				if(likable.isLiked())
				{
					((ImageButton)v).setImageResource(R.drawable.albums_list_action_like_h);
					BillingManager.getInstance().setLike(null, like, "like");
				}
				else
				{
					((ImageButton)v).setImageResource(R.drawable.albums_list_action_like);
					BillingManager.getInstance().setLike(null, like, "unlike");
				}
			}});
	}

	public void setListViewsLayoutParams(ListView listView)
	{
		// The mini-player height is read only when this runs, which is once per inflated page.
		if(MainActivity.getInstance().isMiniPlayerVisible())
			marginBottom = MainActivity.getInstance().getMiniPlayerHeight();
		else
			marginBottom = 0;

		int heightPixels;
		int favoritesListView_height = 0;
		final Resources r = context.getResources();

		// Example: a 1920px-high screen with a 150px mini player at density 3.0 gives 1920 − 150 −
		// 210 (70dp) = 1560px of list height.
		heightPixels = r.getDisplayMetrics().heightPixels - marginBottom;

		ViewGroup.MarginLayoutParams favoritesListViewLayoutParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();

		// The negative bottom margin offsets the downward scroll applied in scrollBottom, so
		// verticalScroll must already be computed when this runs.
		favoritesListViewLayoutParams.bottomMargin = -verticalScroll;

		favoritesListView_height = heightPixels  - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, r.getDisplayMetrics());
		favoritesListViewLayoutParams.height = favoritesListView_height;

		listView.setLayoutParams(favoritesListViewLayoutParams);

	}

}
