/*
 * Feeds a list view with numbered track rows, using an optional one-pixel header row at position 0
 * and a loader row while the list is empty, in the same way as the album adapter. getView inflates
 * a fresh row on every call and pairs it with a ViewHolder kept in viewHolders and matched by
 * track id, so each track keeps one holder across calls. When fromPlayer is set, the row of the
 * track that SharedPlayer reports as played shows a play/pause button in place of its index, and
 * that button drives the shared player directly. Like buttons go through setLikeStatus, which
 * sends like or unlike through BillingManager and updates entries with the same id.
 */
package com.vallenix.artist.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.artist.managers.BillingManager;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.model.Likable;
import com.vallenix.artist.model.Like;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.utils.SharedPlayer;

import fm.elissa.R;

import java.util.ArrayList;

public class HomeTracksAdapter extends BaseAdapter {

	private Object genreOrCountry;
	private LayoutInflater mInflater;
	private ArrayList<Track> tracksList;
	private Context context = null;
	private Drawable defaultImage = null;
	private Drawable progressHorizontal = null;
	private boolean editMode = false;
	private boolean addHeader = false;
	private boolean addSecondList = false;
	private boolean requestSent = false;
	private boolean request2Sent = false;
	private boolean response0Gotten = false;
	private boolean response1Gotten = false;
	private boolean response2Gotten = false;
	private boolean albumTracks = false;
	private boolean fromPlayer = false;
	boolean clickable = true;
	private DataManager.DataLoadCallback dataLoadCallback;
	/**
	 * Holds one holder for each distinct track id that getView has bound; entries are only ever
	 * added, so setTracks does not clear them.
	 */
	private ArrayList<ViewHolder> viewHolders = new ArrayList<ViewHolder>();



	
	/**
	 * Both drawables are loaded once per adapter from resources.
	 */
	public HomeTracksAdapter(Context context) {
		super();
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.defaultImage = context.getResources().getDrawable(R.drawable.default_image);
		this.progressHorizontal = context.getResources().getDrawable(R.drawable.progress_horizontal);

	}
	
	/**
	 * getView reads this flag on each bind, so rows already on screen keep their old play-button
	 * state until they are redrawn.
	 */
	public void setFromPlayer(boolean fromPlayer) {
		this.fromPlayer  = fromPlayer;
	}
	
	public boolean isAlbumTracks() {
		return albumTracks;
	}

	/**
	 * When true, getView hides the album-name line on every track row.
	 */
	public void setAlbumTracks(boolean albumTracks) {
		this.albumTracks = albumTracks;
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
	 * Clears the flag without notifying observers, so the header row stays until something else,
	 * such as setTracks or a response setter, calls notifyDataSetChanged.
	 */
	public void RemoveHeader () {
		addHeader = false;
	}

	public boolean hasHeader() {
		return addHeader;
	}

	public boolean hasSecondList() {
		return addSecondList;
	}

	/**
	 * getView reads this flag to switch the empty-list loader row from loading to no-result; the
	 * notify redraws that row.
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
	 * Keeps the caller's list reference; tracks that reappear with an id already in viewHolders
	 * reuse their earlier holder.
	 */
	public void setTracks(ArrayList<Track> tracksList) {
		this.tracksList = tracksList;
		
		this.notifyDataSetChanged();
	}



	public ArrayList<Track> getTracksList() {
		return tracksList;
	}

	/**
	 * Like the album adapter, this reserves one extra row when addHeader is set: n tracks give n+1
	 * rows, and none gives 2. Without a header, n tracks give n rows.
	 */
	public int getCount() {
		int count = 2;
		if (this.tracksList == null || this.tracksList.size() < 1) {
			count = addHeader ? 2 : 0;
		}
		else if (this.tracksList != null) {
			count = this.tracksList.size() + (addHeader ? 1 : 0);
		}
		else {
			count = 0;
		}
		return count;
	}

	/**
	 * With a header, position p returns track p-1: for three tracks, positions 1 to 3 map to
	 * tracks 0 to 2, and positions 0 and 4 return null.
	 */
	public Object getItem(int position) { 
		if(!addHeader&&this.tracksList != null && position < this.tracksList.size())
			return this.tracksList.get(position);

		else if(addHeader && this.tracksList != null && position > 0 && position < this.tracksList.size() + 1 && position > 0){
			return this.tracksList.get(position-1);
		}

		else return null;

	}

	/**
	 * Returns the whole list, not one track, when id is in range: with three tracks and no header,
	 * ids 0 to 2 pass the first test and id 3 passes the second; with a header, ids 1 to 3 pass;
	 * any other id returns null.
	 */
	public ArrayList<Track> getTracksList(int id){ 
		if(!addHeader&&this.tracksList != null && id < this.tracksList.size())
			return this.tracksList;

		else if(this.tracksList != null && id > 0 && id < this.tracksList.size() + 1 && id > 0){
			return this.tracksList;
		}

		else return null;

	} 

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Bound to one track when created; its view fields are reassigned to the newly inflated row's
	 * children on every getView, so they point at the latest row drawn for that track.
	 */
	public class ViewHolder {
		TextView trackIndex;
		TextView trackName;
		TextView likesCount;
		ImageView likeImage;
		ImageView track_action_play_btn;
		Track track;
		public ViewHolder(Track track) {
			this.track = track;
		}

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// The header is a fresh, untagged view one pixel high that fills the width; every later
		// position is moved down by one before it is indexed.
		if(addHeader && position == 0)
		{
			convertView=new RelativeLayout(context);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,1));
			return convertView;
		}
		else if(addHeader)
			position--;

		//empty album
		if ((this.tracksList == null || this.tracksList.size() < 1) && addHeader) 
		{
			// Shown only when a header is set and the list is empty; it is inflated anew on every
			// call.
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

		if(this.tracksList != null && position < this.tracksList.size()) {
			Track track = null;
			if (position < this.tracksList.size()) {
				track = this.tracksList.get(position); 
			}
			// one holder per track, reused across calls
			ViewHolder holder = null;
			// A linear scan by track id with no early exit: a track that appears twice in the list
			// shares one holder, and if several holders match, the last one wins.
			for (ViewHolder viewHolder : viewHolders) {
				if (viewHolder.track.getTrackId().equals(track.getTrackId()))
					holder = viewHolder;
					
			}
			if (holder == null) {
				holder = new ViewHolder(track);
				viewHolders.add(holder);
			}

			// A new row is inflated on every call and convertView is ignored, so each bind builds
			// fresh views and a fresh set of listeners.
			convertView = mInflater.inflate(R.layout.track_row, null);

			holder.trackIndex= (TextView) convertView.findViewById(R.id.track_index_textview);
			holder.trackName = (TextView) convertView.findViewById(R.id.track_name_textview);
			holder.likesCount= (TextView) convertView.findViewById(R.id.likes_count_textview);
			holder.likeImage = (ImageView) convertView.findViewById(R.id.like_btn);
			holder.track_action_play_btn = (ImageView) convertView.findViewById(R.id.track_action_play_btn);

			setLikeStatus(holder.likeImage, track);
			
			holder.trackName.setText(track.getTrackName());
			// Single-digit numbers get a leading zero: position 0 shows "01", position 8 shows
			// "09", and position 9 shows "10".
			if(position<9)holder.trackIndex.setText("0"+(position+1));
			else holder.trackIndex.setText(""+(position+1));
			holder.likesCount.setText(track.getAlbumName());

			// A null album name or one shorter than two characters counts as missing and hides the
			// line, as the album-tracks mode does.
			if (isAlbumTracks() 
					|| track.getAlbumName() == null 
					|| track.getAlbumName().length() < 2)
				holder.likesCount.setVisibility(View.GONE);
			else
				holder.likesCount.setVisibility(View.VISIBLE);
			
			// Only row layouts that contain a play button take part; the row of the played track
			// swaps its index for the button, using INVISIBLE so the index keeps its space.
			if (fromPlayer&& holder.track_action_play_btn != null) {
				if (track != null && SharedPlayer.getInstance().getPlayedTrack() != null &&
						track.getTrackId().equals(SharedPlayer.getInstance().getPlayedTrack().getTrackId())) {
					holder.track_action_play_btn.setVisibility(View.VISIBLE);
					holder.trackIndex.setVisibility(View.INVISIBLE);
					
					if (SharedPlayer.getInstance().isPlaying()){
						holder.track_action_play_btn.setImageResource(R.drawable.player_tracks_pause_btn);
					}
					else {
						holder.track_action_play_btn.setImageResource(R.drawable.player_tracks_play_btn);
					}

					
					holder.track_action_play_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The listener checks the player's state when it is clicked, not when
							// the row was bound, so it toggles correctly even if playback changed
							// after the row was drawn.
							if (SharedPlayer.getInstance().isPlaying()) {
								SharedPlayer.getInstance().pause();
								((ImageView)v).setImageResource(R.drawable.player_tracks_play_btn);
							} else {
								SharedPlayer.getInstance().play();
								((ImageView)v).setImageResource(R.drawable.player_tracks_pause_btn);
							}
						}
					});
				} else {
					// Every other row hides the button and shows its index again, which undoes the
					// swap on a track that is no longer the played one.
					holder.track_action_play_btn.setVisibility(View.INVISIBLE);
					holder.trackIndex.setVisibility(View.VISIBLE);

				}
				
			}
		}
		return convertView;
	}

	
		public void setLikeStatus(ImageView like_btn, final Likable likable){
			if(likable.isLiked())
				like_btn.setImageResource(R.drawable.like_btn_h);
			else
				like_btn.setImageResource(R.drawable.like_btn);

			like_btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View view) {
					// The liked state is flipped before the Like is built, so the icon and the
					// like or unlike string both follow the new value.
					likable.setLiked(!likable.isLiked());
					
					Like like = new Like();
					like.setId(likable.getId());
					like.setType(likable.getType());
					like.setLikable(likable);
					
					if(likable.isLiked())
					{
						((ImageView) view).setImageResource(R.drawable.like_btn_h);
						BillingManager.getInstance().setLike(null, like, "like");

					}
					else
					{
						((ImageView) view).setImageResource(R.drawable.like_btn);

						BillingManager.getInstance().setLike(null, like, "unlike");
					}
					
					// keep every copy of the same item in the list in sync
					if (tracksList != null) {
						// The clicked track is in the list too; every entry whose id is equal
						// takes the same liked state, and each shows it the next time its row is
						// inflated.
						for (Likable item : tracksList) {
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
	 * enables all rows, including the header and the loader.
	 */
	@Override
	public boolean isEnabled(int position) {	
		if (!clickable)
			return false;
		else
			return super.isEnabled(position);
	}

	
}
