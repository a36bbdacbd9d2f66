/*
 * Supplies rows for a list of videos, optionally preceded by a one-pixel placeholder row at
 * position 0 that shifts every video index down by one. A caller fills the adapter through
 * setVideosList, turns the header on with addHeader or off with RemoveHeader, and reports load
 * progress through setResponse0Gotten. When the list is null or empty and the header is on, the
 * second row is a loader that shows either a progress indicator or a no-result message, chosen by
 * that flag. Each video row carries a like button whose click flips the liked state, sends a like
 * or unlike through BillingManager, and copies the new state to every list entry with the same id.
 * The page, source and genre-or-country setters only store values for callers to read back.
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
import com.vallenix.artist.model.Video;
import com.vallenix.artist.views.DistantImageView;

import fm.elissa.R;

import java.util.ArrayList;

public class HomeVideosAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private Context context = null;
	private ArrayList<Video> videosList = null;
	private boolean showBrowseAllButton = false;
	private Drawable defaultVideo = null;
	/**
	 * When true, position 0 is the placeholder row, and getCount, getItem and getView all offset
	 * data positions by one.
	 */
	private boolean addHeader = false;
	private boolean addSecondList = false;
	private boolean requestSent = false;
	private boolean request2Sent = false;
	/**
	 * Read by getView for the loader row: false shows the spinner with loading text, true hides
	 * the spinner and shows the no-result text.
	 */
	private boolean response0Gotten = false;
	private boolean response1Gotten = false;
	private boolean response2Gotten = false;
	private DataManager.DataLoadCallback dataLoadCallback;
	private Object genreOrCountry;
	private boolean fromAllVideos = false;
	private int page = 0;
	
	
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
     * Unlike addHeader, this does not call notifyDataSetChanged, so the list keeps its old rows
     * until something else triggers a refresh.
     */
    public void RemoveHeader()
    {
    	addHeader = false;
    }
    
    public boolean hasHeader()
    {
    	return addHeader;
    }
    
    public boolean hasSecondList()
    {
    	return addSecondList;
    }
    
    /**
     * Setting the flag redraws the list at once, so the loader row switches between loading and
     * no-result without waiting for new data.
     */
    public void setResponse0Gotten(boolean in)
	{
    	response0Gotten = in;
    	
    	this.notifyDataSetChanged();
	}
    
    public void setResponse1Gotten(boolean in)
	{
    	response1Gotten = in;
    	
    	this.notifyDataSetChanged();
	}
    
    public void setResponse2Gotten(boolean in)
	{
    	response2Gotten = in;
    	
    	this.notifyDataSetChanged();
	}
    
    public void setDataLoadCallback(DataManager.DataLoadCallback callback)
    {
    	dataLoadCallback = callback;
    }
    
    public void setFromAllVideos(boolean in)
    {
    	fromAllVideos = in;
    }
    
    public boolean isFromAllVideos()
    {
    	return fromAllVideos;
    }
    
    public void setPage(int in)
    {
    	page = in;
    }
    
    public int getPage()
    {
    	return page;
    }
	
	public HomeVideosAdapter(Context context, boolean showBrowseAllButton)
	{
		this.showBrowseAllButton = showBrowseAllButton;
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * Reloads the default drawable on each call and keeps the caller's list itself, not a copy, so
	 * later changes to that list show on the next refresh.
	 */
	public void setVideosList(ArrayList<Video> videosList, boolean showBrowseAllButton, boolean isRelatedForNextSong)
	{
		defaultVideo = context.getResources().getDrawable(R.drawable.default_image);
		this.showBrowseAllButton = showBrowseAllButton;
		this.videosList = videosList;
		this.notifyDataSetChanged();
	}
	
	public ArrayList<Video> getVideosList()
	{
		return videosList;
	}
	
	/**
	 * Returns the whole list, not one item, when the position is in range, and null otherwise. The
	 * second test does not check the header flag, so without a header positions 0 through size
	 * qualify, and with a header 1 through size. For example, with 3 videos position 0 gives the
	 * list only without a header, and position 4 gives null either way.
	 */
	public ArrayList<Video> getVideosList(int position)
	{
		if(!this.addHeader && videosList != null && position < videosList.size())
			return videosList;
		else if(videosList != null && position > 0 && position < videosList.size() + 1)
			return videosList;
		else
			return null;
	}
	
	@Override
	public int getCount()
	{
		// With a header, a non-empty list reports one row more than it holds, to leave room for
		// the header slot. For example, 3 videos give a count of 4. A null or empty list reports 2
		// rows, for the header and the loader, or none without a header.
		if(videosList != null && videosList.size() >= 1)
			if(videosList != null)
			{
				return videosList.size() + (addHeader ? 1 : 0); 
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
	 * Maps a list position to a video, subtracting one when the header is on. For example, with a
	 * header and 3 videos, position 1 returns the first video, while positions 0 and 4 return
	 * null.
	 */
	@Override
	public Object getItem(int position)
	{
		if(!this.addHeader && videosList != null && position < videosList.size())
		{
		 	return videosList.get(position);
		}
		else if(this.addHeader && videosList != null && position > 0 && position < videosList.size() + 1 && position > 0)
		{
		 	return videosList.get(position - 1);
		}
		else
		{
		 	return null;
		}
	}

	/**
	 * Ids are plain positions, so they shift by one whenever the header is toggled.
	 */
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
		
		// From here on, position is an index into videosList rather than a list row.
		if(this.addHeader)
		{
			position--;
		}
		
		// The video branch runs when there is data, or whenever there is no header. The loader
		// branch is reached only with a header and a null or empty list, which getCount shows as
		// row 1.
		if(videosList != null && videosList.size() >= 1 || !this.addHeader)
		{
			if (videosList != null && position < videosList.size())
			{
				ViewHolder viewHolder = null;
		    	
				// Header and loader rows carry no tag, so a recycled one is replaced by a freshly
				// inflated video row instead of being cast to ViewHolder.
				if (convertView == null || convertView.getTag() == null) 
				{
					convertView = mInflater.inflate(R.layout.video_row, null);
	    			
	    			viewHolder = new ViewHolder();
	    			viewHolder.like_btn = (ImageView)convertView.findViewById(R.id.like_btn);
	    			viewHolder.imageView = (DistantImageView) convertView.findViewById(R.id.AlbumImage);
	    			viewHolder.albumNameText = (TextView) convertView.findViewById(R.id.AlbumName);
	    			
	    			viewHolder.dateText = (TextView) convertView.findViewById(R.id.date_textview);
	    			viewHolder.durationText = (TextView) convertView.findViewById(R.id.duration_textview);
	    			convertView.setTag(viewHolder);
	    		}
				else
				{
		    		viewHolder = (ViewHolder) convertView.getTag();
		    	}
				
				Video video = null; 
				if(videosList != null && position < videosList.size())
				{
					video = videosList.get(position);
				}
				
				viewHolder.albumNameText.setText("" + video.getTrackName());
    			// A year of zero or less shows N.A. instead of the number.
    			viewHolder.dateText.setText("" + ((video.getYear()>0)?video.getYear()+"":"N.A."));
    			viewHolder.durationText.setText("" + video.getDurationString());
    			
    			viewHolder.imageView.setDefaultImage(defaultVideo);
                if (video.getLargeAlbumPhoto() != null)
                {
                       viewHolder.imageView.setUrl(video.getLargeAlbumPhoto());
                }
                
                // This binds a new listener on every getView, replacing the one left by the row's
                // previous video.
                this.setLikeStatus(viewHolder.like_btn, video);
	            
			    return convertView;
			}
		}
		else
		{
			// The loader row is inflated anew each time and gets no holder or tag.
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
		// Reached when the index is past the end of the list; the view passed in is returned as
		// given.
		return convertView;
	}
	
    /**
     * Shows the filled icon for a liked item and the plain icon otherwise, then installs a click
     * listener that toggles that same item.
     */
    public void setLikeStatus(ImageView like_btn, Likable album)
    {
           if(album.isLiked())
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
                                  // The state flips before the Like is built, so the isLiked test
                                  // below already sees the new state and picks like or unlike.
                                  album.setLiked(!album.isLiked());
                                  
                                  Like like = new Like();
				                  like.setId(album.getId());
				                  like.setType(album.getType());
				                  like.setLikable(album);
				                 
				                  
				                  if(album.isLiked())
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
                                  if(videosList != null)
                                  {
                                	  for(Likable likable:videosList)
                                	  {
                                		  if(likable.getId().equals(album.getId()))
                                		  {
                                			  likable.setLiked(album.isLiked());
                                		  }
                                	  }
                                  }
                           }
                          
                     });

          
    }
	
	
	/**
	 * Caches a video row's child views on the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder
	{
		DistantImageView imageView;
		TextView albumNameText,dateText,durationText,likesCountText;
		ImageView like_btn;
	}
	

	/**
	 * When false, isEnabled reports every row as disabled, so the list ignores taps; when true,
	 * each row falls back to BaseAdapter's answer, which is enabled.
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
}
