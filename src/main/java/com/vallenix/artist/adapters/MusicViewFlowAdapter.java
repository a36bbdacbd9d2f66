/*
 * Provides four fixed pages for a flow view: tracks, albums, videos and lyrics list layouts. Each
 * position is its own view type, so a recycled convertView always belongs to the same page and is
 * returned unchanged. getView only inflates the layouts and binds no data. Titles come from
 * upper-cased string resources in the same order as the pages.
 */
package com.vallenix.artist.adapters;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fm.elissa.R;

import org.taptwo.android.widget.TitleProvider;

/**
 * Adapter used for the flow views of the music tabs.
 */
public class MusicViewFlowAdapter extends BaseAdapter implements TitleProvider {

	/**
	 * Static, so it is shared by every instance; getView reads it in the device check.
	 */
	public static boolean firstLaunch = true;
	
	private LayoutInflater mInflater;
	
	private static final int VIEW1=0;
	private static final int VIEW2=1;
	private static final int VIEW3=2;
	private static final int VIEW4=3;
	
	private static final int VIEW_MAX_COUNT = 4;
	
	private String[] names;
	
	public MusicViewFlowAdapter(Context context) {
		
		super();
		
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Indices match page positions: 0 tracks, 1 albums, 2 videos, 3 lyrics.
		names = new String[4];
		names[0] = context.getString(R.string.tracks).toUpperCase();
		names[1] = context.getString(R.string.albums).toUpperCase();
		names[2] = context.getString(R.string.videos).toUpperCase();
		names[3] = context.getString(R.string.lyrics).toUpperCase();
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}



	@Override
	public int getViewTypeCount() {
		return VIEW_MAX_COUNT;

	}

	@Override
	public int getCount() {
		return VIEW_MAX_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		 return position;
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int view = getItemViewType(position);
		Log.e("MusicViewFlowAdapter.getView", "position="+position);
		Log.e("MusicViewFlowAdapter.getView", "view="+view);
		// A non-null convertView is returned as is, because with one view type per position it was
		// inflated for this same page.
		if (convertView == null) {
			
	
			
			// On one specific Build.MODEL with SDK 17 or lower, while firstLaunch is true, the
			// layouts go in reverse order. Position 0 gets lyrics and position 3 gets tracks,
			// while the titles from getTitle keep the normal order.
			if (Build.MODEL.equals("GT-I9500") && Build.VERSION.SDK_INT <= 17 && firstLaunch) {
				switch (view) {
				case VIEW1:
					convertView = mInflater.inflate(R.layout.lyrics_view, null);
					break;
				case VIEW2:
					convertView = mInflater.inflate(R.layout.videos_list_view, null);
					break;
				case VIEW3:
					convertView = mInflater.inflate(R.layout.albums_list_view, null);
					break;
				case VIEW4:
					convertView = mInflater.inflate(R.layout.tracks_list_view, null);
					break;
				}
			} else {
				switch (view) {
				case VIEW1:
					convertView = mInflater.inflate(R.layout.tracks_list_view, null);
					break;
				case VIEW2:
					convertView = mInflater.inflate(R.layout.albums_list_view, null);
					break;
				case VIEW3:
					convertView = mInflater.inflate(R.layout.videos_list_view, null);
					break;
				case VIEW4:
					convertView = mInflater.inflate(R.layout.lyrics_view, null);
					break;
				}
			}
		} 
		
		return convertView;
	}

	@Override
	public String getTitle(int position) {
		
		// Guards against a position past the four titles by returning an empty string.
		return names != null && names.length > position ? names[position] : "";
		
	}

}
