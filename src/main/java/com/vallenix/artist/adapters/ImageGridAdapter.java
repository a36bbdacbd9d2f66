/*
 * Supplies a grid of photo thumbnails, each cell a new remote-image view 104dp square with 3dp
 * padding that shows a default image until the photo's thumbnail URL is set. The photos come from
 * the constructor or from setListImages, which also redraws the grid; with no list the grid is
 * empty. A clickable flag can disable taps on every cell.
 */
package com.vallenix.artist.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.vallenix.artist.model.Photo;
import com.vallenix.artist.views.DistantImageView;

import fm.elissa.R;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter
{
	private Context context;
	
    private ArrayList<Photo> listImages;
    
    private Drawable defaultImage = null;

	public ImageGridAdapter(Context c)
	{
		context = c;
		
		// This constructor leaves the list null, so getCount returns 0 until setListImages is
		// called.
		defaultImage = context.getResources().getDrawable(R.drawable.default_image);
		
	}
	
	public ImageGridAdapter(Context c, ArrayList<Photo> images)
	{
		context = c;
		listImages = images;
		
		defaultImage = context.getResources().getDrawable(R.drawable.default_image);
		
	}

	public int getCount()
	{
		if(getListImages() != null)
		{
			return getListImages().size();
		}
		
		return 0;
	}

	public Object getItem(int position)
	{
		if(getListImages() != null)
		{
			// Positions come from the grid and stay below getCount, so they index the list
			// directly.
			return getListImages().get(position);
		}
		
		return null;
	}

	public long getItemId(int position)
	{
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is never reused; every call builds a fresh cell.
		DistantImageView imageView = new DistantImageView(context);
		
		Resources r = context.getResources();
		// applyDimension converts dp to pixels at the screen's density; at density 2.0, 104dp
		// gives 208 px and the 3dp padding below gives 6 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 104.0f, r.getDisplayMetrics());
		imageView.setLayoutParams(new AbsListView.LayoutParams(px,px));
		
		int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, r.getDisplayMetrics());
		imageView.setPadding(px2, px2, px2 , px2);
		
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = 2;
		
		imageView.setDefaultImage(defaultImage);
		// Any exception while reading or setting the thumbnail URL is dropped, and the cell keeps
		// the default image.
		try
		{
			if (listImages != null && listImages.get(position).getThumbUrl() != null)
				imageView.setUrl(listImages.get(position).getThumbUrl());
				
		}
		catch(Exception e)
		{
		}
		
		return imageView;
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public ArrayList<Photo> getListImages()
	{
		return listImages;
	}

	public void setListImages(ArrayList<Photo> listImages)
	{
		this.listImages = listImages;
		// Redraws the grid, so the cell count follows the new list.
		this.notifyDataSetChanged();
	}
	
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
	  }
}
