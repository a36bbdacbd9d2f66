/*
 * Builds a flat row list for a ListView from tracks. The tracks are sorted by name, and a
 * one-letter String is inserted before each run of tracks that share a first letter. Strings
 * render as letter rows and Tracks as name rows with a like button. An optional header takes
 * position 0 as a 1-pixel-high empty layout, which shifts every data position by one in getCount,
 * getItem and getView. With no data but a header set, a loader row shows a spinner until
 * response0Gotten is true, then a no-result text. Tapping a like button flips the like state,
 * sends it through BillingManager and copies it to every listed item with the same id.
 */
package com.vallenix.artist.adapters;

import android.content.Context;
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
import com.vallenix.artist.model.Video;

import fm.elissa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter listing tracks grouped under their initial letter.
 */
public class LyricsTracksAdapter extends BaseAdapter {
	
	private DataManager.DataLoadCallback dataLoadCallback;
	private LayoutInflater mInflater;
	private Context context = null;
	/**
	 * Mixed list of String section letters and Track objects, built by setTracks; it stays null
	 * until the first call, which getCount, getItem and getView all check for.
	 */
	private ArrayList<Object> tracksList;
	private Object genreOrCountry;
	private boolean addHeader = false;
	private boolean addSecondList = false;
	private boolean requestSent = false;
	private boolean request2Sent = false;
	private boolean response0Gotten = false;
	private boolean response1Gotten = false;
	private boolean response2Gotten= false;
	/**
	 * Read by isEnabled: when false, every row reports itself disabled regardless of position.
	 */
	boolean clickable=true;
 
	
	public LyricsTracksAdapter(Context context) { 
		mInflater = LayoutInflater.from(context);
		this.context = context;
		
	}
	
	public void setGenreOrCountry(Object genreOrCountry){
		this.genreOrCountry = genreOrCountry;
	}
	
	public Object getGenreOrCountry(){
		return genreOrCountry;
	}
	
	public void addHeader(){
		addHeader = true;
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike addHeader this does not call notifyDataSetChanged, so the row count shifts only at
	 * the next notification.
	 */
	public void RemoveHeader(){
		this.addHeader = false;
	}
	
	public boolean hasHeader(){
		return addHeader;
	}
	
	public boolean hasSecondList(){
		return addSecondList;
	}
	
	public void setResponse0Gotten(boolean responseGotten){
		this.response0Gotten = responseGotten;
		notifyDataSetChanged();
	}
	
	public void setResponse1Gotten(boolean responseGotten){
		this.response1Gotten = responseGotten;
		notifyDataSetChanged();
	}
	
	public void setResponse2Gotten(boolean response2Gotten){
		this.response2Gotten = response2Gotten;
		notifyDataSetChanged();
	}
	

	public void setDataLoadCallback(DataManager.DataLoadCallback dataLoadCallback) {
		this.dataLoadCallback = dataLoadCallback;
	}

	
	/**
	 * The caller's list is sorted in place and must be non-empty with non-empty names: get(0) or
	 * substring(0, 1) throws otherwise. Any exception from the sort is swallowed, so grouping then
	 * runs on the list as it stands. Example: sorted Abba, alive, Blue yields "A", Abba, alive,
	 * "B", Blue, since letters are compared after upper-casing.
	 */
	public void setTracks(ArrayList<Track> tracksList) {
		
		try{
			Collections.sort(tracksList , new Track().new NameComparator());
		}catch (Exception e) {
			
			}
		
		this.tracksList = new ArrayList<Object>();
		
		String initialTrackNameUppercase = tracksList.get(0).getTrackName().substring(0, 1).toUpperCase();
		
		// The first letter is added before the loop; the first track then matches it, so it is not
		// added twice.
		this.tracksList.add(initialTrackNameUppercase);

		for(Track t : tracksList){

			String currentTrackNameUppercase = t.getTrackName().substring(0, 1).toUpperCase();
			
			if (!currentTrackNameUppercase.equalsIgnoreCase(initialTrackNameUppercase)){
				initialTrackNameUppercase = currentTrackNameUppercase;
				this.tracksList.add(initialTrackNameUppercase);
			}

			this.tracksList.add(t);

		}

		notifyDataSetChanged();
		
	}
	
	public List<Object> getTracksList(){
		return tracksList;
	}
	
	@Override
	public int getCount() {
		
		// With no data two rows are reported, the header slot and the loading or no-result row;
		// without a header there are none, and a list has no header slot.
		if (this.tracksList == null || tracksList.size() < 1 ){
			// Example: 10 entries with a header give 11 rows; an empty list with a header gives 2
			// (header plus loader row).
			return addHeader ? 2 : 0;
		}
		else
			return this.tracksList != null ? this.tracksList.size() + (addHeader ? 1 : 0) : 0;
	}

	@Override
	public Object getItem(int position) {
		// With a header, position 0 and positions past the data return null; with 5 entries,
		// position 3 returns the entry at index 2.
		if (!addHeader && this.tracksList != null && position < this.tracksList.size()) // if there's no header
			return this.tracksList.get(position);
		else
			// otherwise the position is shifted by one row
			return addHeader && this.tracksList != null && position > 0
					&& position < this.tracksList.size() + 1
					&& position > 0 ? this.tracksList
							.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Object rowObject = null;
	
		ViewHolder holder;
		if (addHeader && position == 0) {
			rowObject = new RelativeLayout(this.context);
			((RelativeLayout)rowObject).setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, 1));
		}
		else {
			
			// Convert the list position to a data index, matching getItem.
			if (addHeader)
				position -= 1;
			// The loader row only shows while a header is set; without a header, no data means no
			// rows.
			if ((tracksList == null || tracksList.size() < 1) && addHeader){
				convertView = mInflater.inflate(R.layout.list_loader, null);
				
				if (!response0Gotten){
				convertView.findViewById(R.id.loading_progress_bar)
						.setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.loading_textview))
						.setText(R.string.loading);
				} else {
					convertView
					.findViewById(R.id.loading_progress_bar)
					.setVisibility(View.GONE);
					((TextView) convertView
							.findViewById(R.id.loading_textview))
							.setText(R.string.noResult);
				}
				rowObject = convertView;
			}	
		else{
		if (this.tracksList != null && position < this.tracksList.size()) {

			Object object = this.tracksList.get(position);
			if (object instanceof Track && !(object instanceof Video)) {

				Track track = (Track) object;
				holder = new ViewHolder();

				// A new row is inflated on every call and the holder is never stored as a tag, so
				// convertView is not reused.
				convertView = mInflater.inflate(R.layout.lyrics_track_row,
						null);
				holder.name = (TextView) convertView
						.findViewById(R.id.track_name_textview);
				holder.likeImage = (ImageView) convertView
						.findViewById(R.id.like_btn);

				holder.name.setText(track.getTrackName());

				setLikeStatus(holder.likeImage, track);

			} else if (object instanceof String) {

				String leter = (String) object;
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.accueil_bare_row,
						null);
				holder.name = (TextView) convertView
						.findViewById(R.id.ArtistName);
				
				holder.name.setText(leter);
				
			}
			}
			rowObject = convertView;
		} 
		}
		return (View)rowObject;
	}

	

	
	
	
	public class ViewHolder {

		TextView name;
		ImageView likeImage;

	}

	/**
	 * Sets the icon from the current like state, then attaches a listener that toggles it. The
	 * Likable instance is the one held in tracksList, so the toggle persists across redraws.
	 */
	public void setLikeStatus(final ImageView likeImage, final Likable likable) {

		if (likable.isLiked())
			likeImage.setImageResource(R.drawable.like_btn_h);
		else
			likeImage.setImageResource(R.drawable.like_btn);

		likeImage.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				likable.setLiked(!likable.isLiked());
				
				Like like = new Like();
				like.setId(likable.getId());
				like.setType(likable.getType());
				like.setLikable(likable);
				
				if (likable.isLiked()) {
					
					((ImageView) v).setImageResource(R.drawable.like_btn_h);
					// The action string "like" or "unlike" is chosen from the state just flipped
					// above.
					BillingManager.getInstance().setLike(null, like, "like");
					
				} else {
					((ImageView) v).setImageResource(R.drawable.like_btn);
					BillingManager.getInstance().setLike(null, like, "unlike");		
				}
				
				// update the like status of the other objects in the list
				// that share the same id
				if (tracksList != null){
					List<Object> list = tracksList;
					// Items are matched by getId().equals, so duplicates of the same track
					// elsewhere in the list stay in step; the clicked item itself matches too.
					for (Object o : list) {
						if (o instanceof Likable) {
							if (((Likable)o).getId().equals(
									likable.getId())) {
								((Likable)o).setLiked(likable
										.isLiked());
							}
						}
					}
				}
				
			}
		});

	}
	
	public void setEnabled(boolean clickable){
		this.clickable=clickable;
	}
	
	@Override
	public boolean isEnabled(int position) {
		if(!clickable){
			return clickable;
		}
			return super.isEnabled(position);
		
	}
	
}
