/*
 * Shows the user's saved likes in one list, drawing each Like by the type of item it wraps: album,
 * video or track, each with its own row layout. With a header, position 0 is a one-pixel
 * placeholder and data indices shift by one. A 50dp spacer row follows the last like. With a
 * header and a null or empty list, the second row is a loader whose text depends on
 * response0Gotten. Clicking any row's like button toggles that item, sends like or unlike through
 * BillingManager, and reloads the saved likes, reporting to the callback given to
 * setDataLoadCallback.
 */
package com.vallenix.artist.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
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
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.Video;
import com.vallenix.artist.views.DistantImageView;

import fm.elissa.R;

import java.util.ArrayList;

public class LikableAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private Context context = null;
	private ArrayList<Like> likesList = null;
	private Drawable defaultAlbum = null;
	/**
	 * When true, position 0 is the placeholder row and every later position maps to the like one
	 * index lower.
	 */
	private boolean addHeader = false;
	private boolean response0Gotten = false;
	private DataManager.DataLoadCallback dataLoadCallback;
	private Object genreOrCountry;
	
	
	public void setGenreOrCountry(Object in)
	{
		genreOrCountry = in;
	}
	
	public Object getGenreOrCountry()
	{
		return genreOrCountry;
	}
	
    public void addHeader()
    {
    	addHeader = true;

    	this.notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the list keeps its old rows until the next refresh.
     */
    public void RemoveHeader()
    {
    	addHeader = false;
    }
    
    public boolean hasHeader()
    {
    	return addHeader;
    }
    
    /**
     * Redraws at once, so the loader row switches from loading to no-result.
     */
    public void setResponse0Gotten(boolean in)
	{
    	response0Gotten = in;
    	
    	this.notifyDataSetChanged();
	}
    
    public void setDataLoadCallback(DataManager.DataLoadCallback callback)
    {
    	dataLoadCallback = callback;
    }
	
	/**
	 * The default image is loaded once here and shared by every album and video row.
	 */
	public LikableAdapter(Context context)
	{
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		defaultAlbum = context.getResources().getDrawable(R.drawable.default_image);
	}
	
	/**
	 * Keeps the caller's list itself and redraws; a reload from setLikeStatus arrives through the
	 * callback, whose receiver is expected to pass the new list here.
	 */
	public void setLikesList(ArrayList<Like> likesList)
	{
		this.likesList = likesList;
		this.notifyDataSetChanged();
	}
	
	public ArrayList<Like> getLikesList()
	{
		return likesList;
	}

	@Override
	public int getCount()
	{
		// A non-empty list reports two rows more than it holds, for the header slot and the
		// trailing spacer, or one without a header. For example, 4 likes give a count of 6. A null
		// or empty list reports 2 rows, the header and the loader, or none without a header.
		if(likesList != null && likesList.size() >= 1)
			if(likesList != null)
			{
				return likesList.size() + (addHeader ? 2 : 1); 
			}
			else
			{
				return 0;
			}
		else
		{
			return addHeader ? 2 : 0;
		}
	}

	/**
	 * Returns the Like, not the wrapped item, subtracting one when the header is on. With a header
	 * and 4 likes, position 1 gives the first like, while position 0 and position 5, the spacer,
	 * give null; without a header the spacer is position 4, also null.
	 */
	@Override
	public Object getItem(int position)
	{
		if(!this.addHeader && likesList != null && position < likesList.size())
		{
		 	return likesList.get(position);
		}
		else if(this.addHeader && likesList != null && position > 0 && position < likesList.size() + 1 && position > 0)
		{
		 	return likesList.get(position - 1);
		}
		else
		{
		 	return null;
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(this.addHeader && position == 0)
		{
			// one pixel high row that stands in for the list header
			RelativeLayout viewHeaderHolder = new RelativeLayout(this.context);
    		viewHeaderHolder.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    		return viewHeaderHolder;
		}
		
		if(this.addHeader)
		{
			position--;
		}
		
		// The item branch runs when there is data or no header; otherwise the only data row is the
		// loader.
		if(likesList != null && likesList.size() >= 1 || !this.addHeader)
		{
	    	// The index one past the last like is the spacer that getCount counted; with a header
	    	// and 4 likes, row 5 becomes index 4 and lands here.
	    	if (position == likesList.size())
			{
				// empty 50dp spacer after the last item
				RelativeLayout headerConvertView = new RelativeLayout(this.context);
				
				int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
				
				headerConvertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixel));
				
			    return headerConvertView;
				
			}
	    	else if(likesList != null && position < likesList.size())
	    	{
	    		Like like = null;
				  
				  if(position < likesList.size())
					  like = likesList.get(position);
	    		
	    		// The row is chosen by the runtime type of the wrapped item; any other type falls
	    		// to the last branch, which returns the recycled view unchanged.
	    		if(like.getLikable() instanceof Album)
		    	{
		    		AlbumViewHolder viewHolder = null;
	    	
		    		{
		    			// A new album row is inflated on every call, whatever layout convertView
		    			// holds.
		    			convertView = mInflater.inflate(R.layout.album_row, null);
		    			
		    			viewHolder = new AlbumViewHolder();
		    			viewHolder.like_btn = (ImageView)convertView.findViewById(R.id.like_btn);
		    			viewHolder.imageView = (DistantImageView) convertView.findViewById(R.id.AlbumImage);
		    			viewHolder.albumNameText = (TextView) convertView.findViewById(R.id.AlbumName);
		    			
		    			viewHolder.tracksCountText = (TextView) convertView.findViewById(R.id.ArtistName);
		    			viewHolder.dateText = (TextView) convertView.findViewById(R.id.date_textview);
		    			viewHolder.durationText = (TextView) convertView.findViewById(R.id.duration_textview);
		    			convertView.setTag(viewHolder);
		    			
		    		}
		    		
		    		{
		    			Album album = (Album)like.getLikable();
		    			
		    			viewHolder.albumNameText.setText(album.getAlbumName());
		    			int tracksNum = album.getTracksCount();
		    			// Counts below 2, including 0, take the R.string.track label; 2 and up
		    			// take R.string.tracks.
		    			if(tracksNum < 2)
		    			viewHolder.tracksCountText.setText(""+tracksNum+" " + context.getString(R.string.track));
		    			else
		    			viewHolder.tracksCountText.setText(""+tracksNum+" " + context.getString(R.string.tracks));
		    			// The year is shown as stored, including 0.
		    			viewHolder.dateText.setText("" + album.getYear());
		    			
		    			
		    			
		    			viewHolder.imageView.setDefaultImage(defaultAlbum);
		    			if (album.getMediumPhotoUrl() != null)
		    			{
		    				viewHolder.imageView.setUrl(album.getMediumPhotoUrl());
		    			}
		    			
		    			viewHolder.durationText.setText(""+album.getDurationString());
		    		}
	
		            // Rebinds the like button to this album, replacing any listener from an
		            // earlier bind.
		            this.setLikeStatus(viewHolder.like_btn, (Album)like.getLikable());
		            
					return convertView;
					
				}
	    		else if(like.getLikable() instanceof Video)
		    	{
		    		VideoViewHolder viewHolder = null;
	    	
		    		{
		    			// Video rows, like album rows, are inflated anew on every call.
		    			convertView = mInflater.inflate(R.layout.video_row, null);
		    			
		    			viewHolder = new VideoViewHolder();
		    			viewHolder.like_btn = (ImageView)convertView.findViewById(R.id.like_btn);
		    			viewHolder.imageView = (DistantImageView) convertView.findViewById(R.id.AlbumImage);
		    			viewHolder.albumNameText = (TextView) convertView.findViewById(R.id.AlbumName);
		    			
		    			viewHolder.dateText = (TextView) convertView.findViewById(R.id.date_textview);
		    			viewHolder.durationText = (TextView) convertView.findViewById(R.id.duration_textview);
		    			convertView.setTag(viewHolder);
		    			
		    		}
		    		
		    		{
		    			Video video = (Video)like.getLikable();

		    			viewHolder.albumNameText.setText(video.getTrackName());
		    			// As with albums, the year is shown as stored.
		    			viewHolder.dateText.setText(video.getYear() + "");
		    			
		    			viewHolder.imageView.setDefaultImage(defaultAlbum);
		    			if (video.getLargeAlbumPhoto() != null)
		    			{
		    				viewHolder.imageView.setUrl(video.getLargeAlbumPhoto());
		    			}
		    			
		    			viewHolder.durationText.setText(""+video.getDurationString());
		    		}
	
		            this.setLikeStatus(viewHolder.like_btn, (Video)like.getLikable());
		            
					return convertView;
					
				}
	    		else if(like.getLikable() instanceof Track)
		    	{
	    			TrackViewHolder trackViewHolder = null;
		    	
	    			// Track rows are inflated anew on every call.
	    			convertView = mInflater.inflate(R.layout.track_row, null);
	    			
	    			trackViewHolder = new TrackViewHolder();
	    			trackViewHolder.likeImage = (ImageView)convertView.findViewById(R.id.like_btn);
	    			trackViewHolder.trackIndex = (TextView) convertView.findViewById(R.id.track_index_textview);
	    			trackViewHolder.trackName = (TextView) convertView.findViewById(R.id.track_name_textview);
	    			trackViewHolder.likesCount = (TextView) convertView.findViewById(R.id.likes_count_textview);
	    			convertView.setTag(trackViewHolder);
					
		    			Track track = (Track)like.getLikable();
		    			
		    			// The index is hidden and the likes-count field shows the album name
		    			// instead.
		    			trackViewHolder.trackIndex.setVisibility(View.GONE);
		    			trackViewHolder.likesCount.setText(track.getAlbumName());
		    			trackViewHolder.trackName.setText(track.getTrackName());
		    			
		                this.setLikeStatus(trackViewHolder.likeImage, track);
					
	                return convertView;
		    	}
	    		else
	    		{
	    			return convertView;
	    		}
	    	}
		}
		else
		{
			// The loader row is inflated anew each time.
			convertView = mInflater.inflate(R.layout.list_loader, null);
			
			if(!this.response0Gotten)
			{
				convertView.findViewById(R.id.loading_progress_bar).setVisibility(View.VISIBLE);
				TextView textview = (TextView) convertView.findViewById(R.id.loading_textview); 
				textview.setText(R.string.loading);
			}
			else
			{
				convertView.findViewById(R.id.loading_progress_bar).setVisibility(View.GONE);
				TextView textview = (TextView) convertView.findViewById(R.id.loading_textview); 
				textview.setText(R.string.noResult);
			}
			
			return convertView;
		}
		// Reached when no branch returned, such as a position past the spacer.
		return convertView;
	}
	
	  /**
	   * When false, isEnabled reports every row as disabled; when true, each row falls back to
	   * BaseAdapter's answer.
	   */
	  boolean clickable = true; 
	 public void setEnabled(boolean value)
	  {
	    clickable = value;
	  }
	  
	  @Override
	  public boolean isEnabled(int pos) {
	    if (! clickable) {
	      return false;
	    } else {
	      return super.isEnabled(pos);
	    }
	  };
	  
	    /**
	     * Sets the icon to match the item's liked state, then installs a listener that toggles the
	     * item; the listener reads dataLoadCallback when clicked, so a callback set after binding
	     * still receives the reload.
	     */
	    public void setLikeStatus(ImageView like_btn, final Likable likable)
	    {
	           if(likable.isLiked())
	           {     
	        		   like_btn.setImageResource(R.drawable.like_btn_h);
	           }
	           else
	           {
	                  like_btn.setImageResource(R.drawable.like_btn);
	           }
	           
	           like_btn.setOnClickListener(new android.view.View.OnClickListener() 
	                     {

	                           @Override
	                           public void onClick(View v)
	                           {
	                                  // The state flips first, so the isLiked test below sees the
	                                  // new state and picks like or unlike.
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
					                  
					                  // reload the saved likes so the list reflects the change
					                  BillingManager.getInstance().getSavedLikes(dataLoadCallback);
	                           }
	                          
	                     });

	          
	    }
	
	/**
	 * Holds a track row's views; getView fills likeImage, trackIndex, trackName and likesCount.
	 */
	public class TrackViewHolder
	{
		ImageView likeImage;
		TextView trackName,trackIndex, likesCount;
		ImageView track_action_play_btn;
	}
	
	/**
	 * Holds an album row's views; tracksCountText is bound to the ArtistName view in the layout.
	 */
	static class AlbumViewHolder
	{
		DistantImageView imageView;
		TextView albumNameText,dateText,durationText,likesCountText, tracksCountText;
		ImageView like_btn;
		Button actionButton;
		
	}
	static class VideoViewHolder
	{
		DistantImageView imageView;
		TextView albumNameText,dateText,durationText,likesCountText;
		ImageView like_btn;
		
	}
}
