/*
 * Shows one mixed list of search results (albums, then audio tracks, then video-only tracks) in an
 * Android ListView, with an optional one-pixel header row at position 0. setSearchTracksList
 * builds that list from raw tracks, or setLikableList replaces it outright, and both refresh the
 * view. The header flag shifts every position by one in getCount, getItem and getView, and with an
 * empty list it leaves room for a loader row showing either "loading" or "no result" depending on
 * response0Gotten. Each result row gets a like button through setLikeStatus, which flips the
 * model's liked flag and sends a like or unlike request through BillingManager.
 */
package com.vallenix.artist.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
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
import com.vallenix.artist.managers.DBManager;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Likable;
import com.vallenix.artist.model.Like;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.Video;
import com.vallenix.artist.views.DistantImageView;

import fm.elissa.R;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

	/**
	 * Section sizes written by setSearchTracksList; all three are reset to 0 when it gets an empty
	 * or null result.
	 */
	private int singlesCount;
	private int albumsCount;
	private int videosCount;

	private Context context = null;
	private ArrayList<Likable> likableList=null;
	private LayoutInflater mInflater;

	private Drawable defaultAlbum = null;

	private boolean addHeader=false;

	private Object genreOrCountry;

	public void setGenreOrCountry(Object genreOrCountry){
		this.genreOrCountry=genreOrCountry;
	}

	public Object getGenreOrCountry(){
		return genreOrCountry;
	}


	/**
	 * Turning the header on also turns on the loader row when the list is empty, because getCount
	 * then returns 2.
	 */
	public void addHeader(){
		addHeader=true;
		notifyDataSetChanged();
	}

	/**
	 * Unlike addHeader, this does not call notifyDataSetChanged, so the ListView sees the new
	 * count only when something else refreshes it.
	 */
	public void RemoveHeader(){
		addHeader=false;
	}

	public boolean hasHeader(){
		return addHeader;
	}

	/**
	 * Picks the loader row's state: false shows the progress bar with the loading text, true hides
	 * it and shows the no-result text.
	 */
	private boolean response0Gotten=false;

	public void setResponse0Gotten(boolean responseGotten){
		response0Gotten=responseGotten;
		notifyDataSetChanged();
	}

	private DataManager.DataLoadCallback dataLoadCallback;

	public void setDataLoadCallback(DataManager.DataLoadCallback dataLoadCallback){
		this.dataLoadCallback=dataLoadCallback;
	}

	public void setLikableList(ArrayList<Likable> likesList){
		this.likableList=likesList;
		notifyDataSetChanged();
	}

	/**
	 * When false, isEnabled reports every row as disabled, the header row included.
	 */
	boolean clickable= true;

	public SearchAdapter(Context context)
	{
		this.context=context;

		mInflater = LayoutInflater.from(this.context);

		// Loaded once and reused as the placeholder image on every album and video row.
		defaultAlbum = context.getResources().getDrawable(R.drawable.default_image);

	}

	public void setSearchTracksList(ArrayList<Track> result){


		if(result!=null&&result.size()!=0){
			// Works on a shallow copy, so removing video tracks below leaves the caller's list
			// unchanged while the Track objects stay shared.
			ArrayList<Track> tracksList = (ArrayList<Track>)result.clone();
			Log.e("setSearchTracksList",""+tracksList);


			ArrayList<Likable> globalList=new ArrayList<Likable>();


			ArrayList<Likable> albumsList=new ArrayList<Likable>();
			ArrayList<String> albumsIds=new ArrayList<String>();

			ArrayList<Likable> videosList=new ArrayList<Likable>();
			ArrayList<Likable> singlesList=new ArrayList<Likable>();
			
			// Collects one album per distinct album id, in order of first appearance, and keeps it
			// only if it has a positive duration or track count. This runs before videos are split
			// out, so an album reached only through a video-only track still appears.
			for(Track track:tracksList){
				if(!albumsIds.contains(track.getAlbumId())){
					albumsIds.add(track.getAlbumId());
					Album album=track.getAlbum();
					if(album.getDuration()>0||album.getTracksCount()>0)
						albumsList.add(album);
				}
			}

			if(albumsList.size()>0){
				globalList.addAll(albumsList);
				albumsCount=albumsList.size();
			}else
				albumsCount=0;

			if(tracksList != null){

				if(tracksList.size()>0){

					// Example: tracks [A (album 1, audio), B (album 1, video-only), C (album 2,
					// zero duration and zero tracks)] end up as [album 1, A, video B]; album 2 is
					// dropped.
					for(int i = 0;i < tracksList.size();i++){
						Track track=tracksList.get(i);

						if(videosList==null)
							videosList=new ArrayList<Likable>();

						// Video-only tracks are moved out of the track list into the videos section
						if(track.isVideo()&&!track.isAudio()){
							Video video=new Video();
							video.setTrackId(track.getTrackId());
							video.setTrackName(track.getTrackName());
							video.setRating(track.getRating());
							video.setMediumAlbumPhoto(track.getMediumAlbumPhoto());
							video.setThumbAlbumPhoto(track.getThumbAlbumPhoto());
							video.setArtistId(track.getArtistId());
							video.setArtistName(track.getArtistName());
							video.setPaysId(track.getPaysId());
							video.setCountryName(track.getCountryName());
							video.setVideoUrlOnWebSite(track.getVideoUrlOnWebSite());
							video.setLiked(DBManager.getInstance().isLiked(video.getId()));
							video.setYear(track.getYear());
							video.setDuration(track.getDuration());
							videosList.add(video);
							// After the removal the next track shifts into index i, so i-- makes
							// the loop look at that index again instead of skipping it.
							tracksList.remove(i);
							i--;

						}


					}
					videosCount=(videosList!=null)?(videosList.size()+1):0;
				}

			}


			// Final order is albums, then the remaining audio tracks, then videos; getView relies
			// only on each element's type, not on this order.
			globalList.addAll(tracksList);
			singlesCount=tracksList.size();
			

			if(videosList.size()>0){
				globalList.addAll(videosList);
				videosCount=videosList.size();
			}else
				videosCount=0;

			likableList=globalList;
			notifyDataSetChanged();


		}else{
			videosCount=0;
			albumsCount=0;
			singlesCount=0;
			likableList=new ArrayList<Likable>();
			notifyDataSetChanged();
		}

	}

	public ArrayList<Likable> getLikableList(){
		return likableList;
	}

	@Override
	public int getCount() {
		// With an empty or null list the count is 2, which leaves room for the header spacer plus
		// one loader row; otherwise it is the list size plus one for the header position. Without
		// a header there is no spacer, and no loader row.
		int count = addHeader ? 2 : 0;
		if(likableList != null && likableList.size() >= 1)
			count = (likableList != null)? (likableList.size() + (addHeader ? 1 : 0)) : 0;

		return count;
	}

	@Override
	public Object getItem(int position) {

		// Returns null for the header row and for the loader row, since neither maps to a list
		// element.
		Object object = null;

		// Without a header, position maps directly to the list index; with a header, position p
		// maps to index p - 1, so position 1 is the first result.
		if (!addHeader && likableList != null && position < likableList.size())
			object = likableList.get(position);
		else if (addHeader && likableList != null && position > 0 && position < likableList.size() + 1 && position > 0)
			object = likableList.get(position - 1);

		return object;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever the list is rebuilt.
		return position;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (addHeader && position == 0) {
			// 1px spacer row standing in for the header
			RelativeLayout rl = new RelativeLayout(context);
			rl.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			convertView = rl;
		} else {
			// From here on, position is an index into likableList.
			if (addHeader)
				position -= 1;

			// Reached only at position 1 with an empty or null list, which is the extra row
			// getCount adds when a header is present.
			if ((likableList == null || likableList.size() < 1) && addHeader) {
				convertView = mInflater.inflate(R.layout.list_loader,null);

				if(!response0Gotten){
					convertView.findViewById(R.id.loading_progress_bar).setVisibility(View.VISIBLE);
					((TextView)convertView.findViewById(R.id.loading_textview)).setText(R.string.loading);
				}else{
					convertView.findViewById(R.id.loading_progress_bar).setVisibility(View.GONE);
					((TextView)convertView.findViewById(R.id.loading_textview)).setText(R.string.noResult);
				}

			} else if (likableList != null && position < likableList.size()) {
				Likable likable = null;

				if(position < likableList.size())
					likable=likableList.get(position);

				// A fresh row is inflated on every call and convertView is never reused, so each
				// row gets its own holder and click listener. If the element is none of the three
				// types, the incoming convertView is returned as is.
				if(likable instanceof Album) {
					convertView = mInflater.inflate(R.layout.album_row,null);
					AlbumViewHolder holder = new AlbumViewHolder();
					holder.like_btn = (ImageView)convertView.findViewById(R.id.like_btn);
					holder.imageView = (DistantImageView)convertView.findViewById(R.id.AlbumImage);
					holder.albumNameText = (TextView)convertView.findViewById(R.id.AlbumName);
					holder.tracksCountText = (TextView)convertView.findViewById(R.id.ArtistName);
					holder.dateText = (TextView) convertView.findViewById(R.id.date_textview);
					holder.durationText = (TextView) convertView.findViewById(R.id.duration_textview);
					convertView.setTag(holder);

					holder.albumNameText.setText(((Album)likable).getAlbumName());
					int trackCount = ((Album)likable).getTracksCount();
					// Counts 0 and 1 use the singular string and 2 or more use the plural string.
					if (trackCount<2)
						holder.tracksCountText.setText(trackCount + " " + context.getString(R.string.track));
					else
						holder.tracksCountText.setText(trackCount + " " + context.getString(R.string.tracks));

					holder.dateText.setText("" + ((Album) likable).getYear());

					// The placeholder is set on every row; a URL is set only when the photo URL is
					// non-null.
					holder.imageView.setDefaultImage(defaultAlbum);
					if(((Album)likable).getMediumPhotoUrl() != null)
						holder.imageView.setUrl(((Album)likable).getMediumPhotoUrl());

					holder.durationText.setText((""+((Album)likable).getDurationString()));
					
					setLikeStatus(holder.like_btn,((Album)likable));

				}else if(likable instanceof Video) {
					convertView = mInflater.inflate(R.layout.video_row,null);

					VideoViewHolder holder = new VideoViewHolder();
					holder.like_btn = (ImageView)convertView.findViewById(R.id.like_btn);
					holder.imageView = (DistantImageView)convertView.findViewById(R.id.AlbumImage);
					holder.albumNameText = (TextView)convertView.findViewById(R.id.AlbumName);
					holder.dateText = (TextView) convertView.findViewById(R.id.date_textview);
					holder.durationText = (TextView) convertView.findViewById(R.id.duration_textview);
					convertView.setTag(holder);

					holder.albumNameText.setText(((Video)likable).getTrackName());

					holder.dateText.setText(""+((Video)likable).getYear());
					holder.durationText.setText(""+((Video)likable).getDurationString());

					holder.imageView.setDefaultImage(defaultAlbum);
					if(((Video)likable).getLargeAlbumPhoto() != null)
						holder.imageView.setUrl(((Video)likable).getLargeAlbumPhoto());
					
					setLikeStatus(holder.like_btn,((Video)likable));

				}else if(likable instanceof Track) {
					convertView = mInflater.inflate(R.layout.track_row,null);

					TrackViewHolder holder = new TrackViewHolder();

					holder.likeImage = (ImageView) convertView.findViewById(R.id.like_btn);
					holder.trackIndex = (TextView) convertView.findViewById(R.id.track_index_textview);
					holder.trackName = (TextView) convertView.findViewById(R.id.track_name_textview);
					holder.likesCount = (TextView) convertView.findViewById(R.id.likes_count_textview);
					convertView.setTag(holder);

					holder.trackIndex.setVisibility(View.GONE);
					// The likes-count field is used here to show the track's album name, and the
					// track number is hidden.
					holder.likesCount.setText(((Track)likable).getAlbumName());
					holder.trackName.setText(((Track)likable).getTrackName());
					
					setLikeStatus(holder.likeImage,((Track)likable));

				}
				
			}
		}		
		return convertView;
	}

	public void setEnabled(boolean clickable){
		this.clickable= clickable;
	}

	/**
	 * Defers to BaseAdapter unless rows have been disabled with setEnabled(false).
	 */
	@Override
	public boolean isEnabled(int position)
	{
		if(!clickable)
			return false;
		else return super.isEnabled(position);
	}



	/**
	 * Sets the icon from the current liked state, then installs a click listener bound to this
	 * likable. The listener toggles the model object itself, so the state survives the row being
	 * inflated again.
	 */
	public void setLikeStatus(ImageView imageView, final Likable likable) { 
		
		if(likable.isLiked())
			imageView.setImageResource(R.drawable.like_btn_h);
		else
			imageView.setImageResource(R.drawable.like_btn);
		

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View imageView) {
				Log.e("holder.ratingImageView", "onClick");
				// The flag is flipped before the Like is built, so the branch below sends "like"
				// when the item was unliked before the click and "unlike" when it was liked.
				likable.setLiked(!likable.isLiked());
				Like like = new Like();
				like.setId(likable.getId());
				like.setType(likable.getType());
				like.setLikable(likable);
				if (likable.isLiked()){
					((ImageView)imageView).setImageResource(R.drawable.like_btn_h);
					// The first argument is passed as null, and the third string names the action
					// for BillingManager.
					BillingManager.getInstance().setLike(null, like,"like");
				}else{
					((ImageView)imageView).setImageResource(R.drawable.like_btn);
					BillingManager.getInstance().setLike(null, like,"unlike");
				}
			}
		});
	}

	/**
	 * Holds the view references looked up once per inflated row; each holder is attached to its
	 * row as the tag.
	 */
	static class AlbumViewHolder {
		ImageView like_btn;
		DistantImageView imageView;
		TextView albumNameText;
		TextView tracksCountText;
		Button actionButton;
		TextView likesCountText;
		TextView dateText;
		TextView durationText;
	}

	static class VideoViewHolder {
		ImageView like_btn;
		DistantImageView imageView;
		TextView albumNameText;
		TextView dateText;
		TextView durationText;
		TextView likesCountText;
	}


	public class TrackViewHolder {
		ImageView likeImage;
		TextView trackIndex;
		TextView trackName;
		TextView likesCount;
		ImageView track_action_play_btn;
	}


}
