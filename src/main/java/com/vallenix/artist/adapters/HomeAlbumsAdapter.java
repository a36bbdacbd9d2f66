/*
 * Feeds a list view with album rows, optionally preceded by a one-pixel empty header row at
 * position 0 that shifts every other position down by one. setAlbumsList, addHeader and the
 * response setters change state and call notifyDataSetChanged, after which getCount, getItem and
 * getView read the same list and flags. While the list is empty and a header is set, the row after
 * the header is a loader: a progress bar and loading text until response0Gotten is set, then a
 * no-result text. Each album row wires its like button through setLikeStatus, and setEnabled can
 * disable every row at once.
 */
package com.vallenix.artist.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.artist.managers.BillingManager;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Likable;
import com.vallenix.artist.model.Like;
import com.vallenix.artist.views.DistantImageView;

import fm.elissa.R;

import java.util.ArrayList;

public class HomeAlbumsAdapter extends BaseAdapter {

	private Object genreOrCountry;
	private LayoutInflater mInflater;
	private Context context = null;
	private ArrayList<Album> albumsList = null;
	private boolean showBrowseAllButton = false;
	private Drawable defaultAlbum = null;
	private DataManager.DataLoadCallback dataLoadCallback;
	private boolean addHeader = false;
	private boolean requestSent = false;
	private boolean request2Sent = false;
	private boolean response0Gotten = false;
	private boolean response1Gotten = false;
	private boolean response2Gotten = false;
	
	boolean clickable = true;

	/**
	 * The default drawable is loaded once here and shared by every row as its placeholder image.
	 */
	public HomeAlbumsAdapter(Context context, boolean showBrowseAllButton) {
		super();
		this.showBrowseAllButton = showBrowseAllButton;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		defaultAlbum = context.getResources().getDrawable(
				R.drawable.default_image);
	}

	public void setGenreOrCountry(Object genreOrCountry) {
		this.genreOrCountry = genreOrCountry;
	}

	public Object getGenreOrCountry() {
		return genreOrCountry;
	}

	public void addHeader () {
		addHeader = true;
		this.notifyDataSetChanged();
	}
	/**
	 * Clears the flag without notifying observers, so the header row only disappears after a later
	 * notifyDataSetChanged, for example from setAlbumsList or a response setter.
	 */
	public void RemoveHeader () {
		addHeader = false;
		
	}
	
	public boolean hasHeader () {
		return addHeader;
	}

	/**
	 * getView reads this flag to switch the loader row from loading to no-result, and the notify
	 * makes the list redraw that row.
	 */
	public void setResponse0Gotten(boolean responseGotten) {
		this.response0Gotten = responseGotten;
		this.notifyDataSetChanged();
	}
	
	public void setResponse1Gotten(boolean responseGotten) {
		this.response1Gotten = responseGotten;
		this.notifyDataSetChanged();
	}
	
	public void setResponse2Gotten(boolean response2Gotten) {
		this.response2Gotten = response2Gotten;
		this.notifyDataSetChanged();
	}
	
	
	public void setDataLoadCallback(DataManager.DataLoadCallback callback) {
		this.dataLoadCallback = callback;
	}
	

	/**
	 * The adapter keeps the caller's list reference rather than a copy of its own.
	 */
	public void setAlbumsList(ArrayList<Album> albumsList,
			boolean showBrowseAllButton) {
		this.showBrowseAllButton = showBrowseAllButton;
		this.albumsList = albumsList;

		this.notifyDataSetChanged();
	}

	public ArrayList<Album> getAlbumsList() {
		return albumsList;
	}

	/**
	 * Counts one extra row for the header slot when addHeader is set: 3 albums give 4 rows, and
	 * null or empty gives 2 (spacer plus loader). Without a header, an empty list has no rows.
	 */
	public int getCount() { 
		int count = 2;
		if (this.albumsList == null || this.albumsList.size() < 1) {
			count = addHeader ? 2 : 0;
		}
		else if (this.albumsList != null) {
			count = this.albumsList.size() + (addHeader ? 1 : 0);
		}
		else {
			count = 0;
		}
		return count;
	}

	/**
	 * With a header, positions shift by one: for three albums, positions 1 to 3 return albums 0 to
	 * 2, while position 0 (the header) and position 4 return null.
	 */
	public Object getItem(int position) {
		
		if(!addHeader&&this.albumsList != null && position < this.albumsList.size())
			return this.albumsList.get(position);
		
		else if(addHeader && this.albumsList != null && position > 0 && position < this.albumsList.size() + 1 && position > 0){
			return this.albumsList.get(position-1);
		}
		
		else return null;
		
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stored as the row's tag so that a recycled album row reuses its looked-up child views
	 * instead of calling findViewById again.
	 */
	static class ViewHolder {
		TextView albumNameText;
		TextView tracksCountText;
		TextView likesCountText;
		DistantImageView imageView;
		Button actionButton;
		private TextView dateText;
		private TextView durationText;
		ImageView  like_btn;

	}  

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// The header is a fresh view with no tag, so if the list later recycles it as convertView,
		// the tag check below inflates a real album row instead.
		if(addHeader && position == 0)
		{
			convertView=new RelativeLayout(context);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,1));
			return convertView;
		}
		else if(addHeader)
			position--;

		// The loader row appears only when a header is set. Without one, an empty list has no
		// rows to draw.
		if ((this.albumsList == null || this.albumsList.size() < 1) && addHeader) 
		{
			// The loader is inflated on every call and is never tagged, so it is not mistaken for
			// an album row when it is reused.
			convertView = mInflater.inflate(R.layout.list_loader, null);
			if (!response0Gotten) {
				convertView.findViewById(R.id.loading_progress_bar).setVisibility(View.VISIBLE);
				((TextView)convertView.findViewById(R.id.loading_textview)).setText(R.string.loading);
			} else {
				convertView.findViewById(R.id.loading_progress_bar).setVisibility(View.GONE);
				((TextView)convertView.findViewById(R.id.loading_textview)).setText(R.string.noResult);
			}

			return convertView;
		}


		if(this.albumsList != null && position < this.albumsList.size())
		{
			// A null tag means the recycled view was a header or loader row, which has no holder,
			// so a new album row is inflated.
			if (convertView == null || convertView.getTag()==null) {

				convertView = mInflater.inflate(R.layout.album_row, null);

				holder = new ViewHolder();
				holder.like_btn=(ImageView) convertView.findViewById(R.id.like_btn);
				holder.imageView = (DistantImageView) convertView
						.findViewById(R.id.AlbumImage);
				holder.albumNameText = (TextView) convertView
						.findViewById(R.id.AlbumName);
				holder.tracksCountText = (TextView) convertView
						.findViewById(R.id.ArtistName);
				
				holder.dateText= (TextView) convertView
						.findViewById(R.id.date_textview);

				holder.durationText= (TextView) convertView
						.findViewById(R.id.duration_textview);
				convertView.setTag(holder);
				
			}

			else {
				holder = (ViewHolder) convertView.getTag();
			}

			Album album = null;

			if (position < this.albumsList.size()) {
				album = this.albumsList.get(position);

			}
			holder.albumNameText.setText(album.getAlbumName());

			int tracksCountText = album.getTracksCount();
			// Counts below 2 take the singular string: 1 gives "1 " plus R.string.track, and 5
			// gives "5 " plus R.string.tracks.
			if (tracksCountText < 2)
				holder.tracksCountText.setText(String.valueOf(tracksCountText)
						+ " " + context.getString(R.string.track));
			else
				holder.tracksCountText.setText(String.valueOf(tracksCountText)
						+ " " + context.getString(R.string.tracks));

			
			// Years of 1900 or less, including 0, show N.A.; 1999 shows "1999".
			holder.dateText.setText(album.getYear()>1900?album.getYear()+"":"N.A.");
			
			// A zero or negative duration sets empty text, which also clears a value left over on
			// a recycled row.
			holder.durationText.setText(album.getDuration()>0?album.getDurationString()+"":"");
			
			// The default image is set on every bind, and the URL is set only when the album has
			// one.
			holder.imageView.setDefaultImage(defaultAlbum);

			if (album.getMediumPhotoUrl() != null) {
				holder.imageView.setUrl(album.getMediumPhotoUrl());
			}
			
			setLikeStatus(holder.like_btn, album);

		}
		return convertView;
	}
	
	/**
	 * Sets the icon from the current liked state and installs a new click listener, which replaces
	 * the one from a previous bind, so a recycled button acts on its new album.
	 */
	public void setLikeStatus(ImageView like_btn, final Likable likable){
		if(likable.isLiked())
			like_btn.setImageResource(R.drawable.like_btn_h);
		else
			like_btn.setImageResource(R.drawable.like_btn);

		like_btn.setOnClickListener(new View.OnClickListener() {


			public void onClick(final View v) {
				// The state is flipped first, so the icon and the like or unlike action chosen
				// below both follow the new value.
				likable.setLiked(!likable.isLiked());

				Like like = new Like();
				like.setId(likable.getId());
				like.setType(likable.getType());
				like.setLikable(likable);
				if(likable.isLiked())
				{
					((ImageView) v).setImageResource(R.drawable.like_btn_h);
					BillingManager.getInstance().setLike(null, like, "like");

				}
				else
				{
					((ImageView) v).setImageResource(R.drawable.like_btn);

					BillingManager.getInstance().setLike(null, like, "unlike");
				}
				
				// keep every copy of the same item in the list in sync
				if (albumsList != null) {
					// The clicked object is in the list too, so it is matched as well; other
					// entries with the same id take the new state and show it the next time their
					// rows are bound.
					for (Likable item : albumsList) {
						if(item.getId().equals(likable.getId()))
							item.setLiked(likable.isLiked());
					}
				}
			}
		});
	}

	public void setEnabled(boolean enabled) {
		this.clickable = enabled;
	}
	
	/**
	 * When clickable is false, every position reports disabled; otherwise BaseAdapter's default
	 * enables every row, including the header and the loader.
	 */
	@Override
	public boolean isEnabled(int position) {	
		if (!clickable)
			return false;
		else
			return super.isEnabled(position);
	}
}
