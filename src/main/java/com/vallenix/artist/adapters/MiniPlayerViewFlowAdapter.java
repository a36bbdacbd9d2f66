/*
 * Feeds a swipeable flow of mini-player pages, one per track, each showing album thumbnail, track
 * name and album name. It implements TitleProvider by returning each track's name. A tap on a
 * page's image, either text or the centre layout opens the full player through
 * MainActivity.getInstance(). currentPosition is only stored and returned here, for callers
 * tracking the visible page.
 */
package com.vallenix.artist.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.artist.activities.MainActivity;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.views.DistantImageView;

import fm.elissa.R;

import java.util.ArrayList;

import org.taptwo.android.widget.TitleProvider;

public class MiniPlayerViewFlowAdapter extends BaseAdapter implements TitleProvider {

	
	ArrayList<Track> tracks;
	private LayoutInflater mInflater;
	private Context context;
	private int currentPosition;
	
	static class ViewHolder {
		private RelativeLayout player_center_layout;
		private DistantImageView player_album_image;
		private TextView player_track_name_textview;
		private TextView player_album_name_textview;
	}
	
	public MiniPlayerViewFlowAdapter(Context context) {
		super();
		this.context = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * function used to set the data
	 * @param tracks : data to be affected
	 */
	public void setTracks(ArrayList<Track> tracks) {
		this.tracks = tracks;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getItemViewType(int position) {
		return position;
	}
	
	
	@Override
	public int getViewTypeCount() {
	
		return 1;
	}



	@Override
	public int getCount() {
		return tracks == null ? 0 : tracks.size();
	}


	@Override
	public Object getItem(int position) {
		return tracks != null && position < tracks.size() ? tracks.get(position) : null;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Only stores the value; nothing in this adapter reads it to pick which track is shown.
	 */
	public void setCurrrentPostion(int currentPosition) {
		this.currentPosition = currentPosition;
	}
	
	public int getCurrentPosition() {
		return currentPosition;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Log.e("AlbumsViewFlowAdapter", position + "");
		
		
			// A fresh page is inflated on every call, ignoring convertView, so the holder read
			// back from the tag is always the new one.
			convertView = mInflater.inflate(R.layout.mini_player_view_flipper_content, null); 
			ViewHolder tag = new ViewHolder();
			tag.player_album_image = (DistantImageView) convertView.findViewById(R.id.player_album_image);
			tag.player_track_name_textview = (TextView) convertView.findViewById(R.id.player_track_name_textview);
			tag.player_album_name_textview = (TextView) convertView.findViewById(R.id.player_album_name_textview);
			tag.player_center_layout =(RelativeLayout) convertView.findViewById(R.id.player_center_layout);
			convertView.setTag(tag);
			
		ViewHolder holder = (ViewHolder)convertView.getTag();
		// A position past the data leaves the inflated page unfilled, but its click listeners are
		// still attached below.
		if (tracks != null && position < tracks.size()) {
			Track track = tracks.get(position);
			holder.player_album_image.setUrl(track.getThumbAlbumPhoto());
			holder.player_track_name_textview.setText(track.getTrackName());
			holder.player_album_name_textview.setText(track.getAlbumName());
			
			// The album name shows only when it is at least two characters long: null or "A" is
			// hidden, "AB" is shown.
			if (track.getAlbumName() != null && track.getAlbumName().length() >= 2 )
				holder.player_album_name_textview.setVisibility(View.VISIBLE);
			else
				holder.player_album_name_textview.setVisibility(View.GONE);

		}
		
		
		holder.player_album_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.getInstance().startPlayer();				
			}
		});
		holder.player_album_name_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.getInstance().startPlayer();				
			}
		});
		holder.player_track_name_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.getInstance().startPlayer();				
			}
		});
		holder.player_center_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.getInstance().startPlayer();				
			}
		});
		
		
		
		return convertView;
	}
	
	
	@Override
	public String getTitle(int position) {
		// Returns an empty title when there are no tracks or the position is past the end.
		return tracks != null && position < tracks.size() ? tracks.get(position).getTrackName() : "";
	}
	

}
