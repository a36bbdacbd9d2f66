/*
 * Supplies slide-menu rows from a fixed list of MenuItem entries built in the constructor: icon
 * rows, header-style rows and two full-width buttons. selectedItem holds the action id of the
 * highlighted row. setSelectedItem stores it and refreshes the list 100 ms later through a
 * Handler. getView reuses rows through a ViewHolder tag. It sets image visibility, background,
 * text width, colour and typeface on each call, because a recycled row may have been styled for
 * another kind of item.
 */
package com.vallenix.artist.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.model.Artist;
import com.vallenix.artist.utils.MenuItem;

import fm.elissa.R;

import java.util.ArrayList;

/**
 * Adapter used for menu rows in the slide menu.
 */
public class MenuListAdapter extends BaseAdapter {

	
	/**
	 * Action ids compared with MenuItem.actionId and selectedItem; the artist-name row uses 0,
	 * which none of these constants take.
	 */
	public static final int MENU_FAVORITES = 1;
	public static final int MENU_TRACKS = 2;
	public static final int MENU_ALBUMS = 3;
	public static final int MENU_VIDEOS = 4;
	public static final int MENU_LYRICS = 5;
	public static final int MENU_RADIO = 6;
	public static final int MENU_MORE_INFOS = 7;
	public static final int MENU_SOCIAL = 8;
	public static final int MENU_MORE_MUSIC = 9;
	public static final int MENU_SHARE_APPLICATION = 10;
	
	private LayoutInflater mInflater;
	private Context context = null;
	private ArrayList<MenuItem> itemsList;
	/**
	 * Starts on the tracks entry, so that row is highlighted before any selection is made.
	 */
	public int selectedItem = MENU_TRACKS;
	
	/**
	 * Constructor:
	 * 	- set the data of slide menu  
	 * @param context:The context of the caller 
	 */
	public MenuListAdapter(Context context) {
		this.context= context;
		mInflater = LayoutInflater.from(this.context);
		itemsList = new ArrayList<MenuItem>();
		// The order of additions is the order of rows on screen.
		itemsList.add(new MenuItem(MenuListAdapter.MENU_FAVORITES, R.drawable.menu_favorites_icon,this.context.getString(R.string.myFavorites), false));
		// Artist-name row: id 0, no icon, header style. Its name comes from the Artist instance
		// for DataManager's current language.
		itemsList.add(new MenuItem(0,0, Artist.getInstance(DataManager.getInstance().getLanguage()).getArtistName() , true));
		itemsList.add(new MenuItem(MenuListAdapter.MENU_TRACKS, R.drawable.menu_tracks_icon, this.context.getString(R.string.tracks), false));
		itemsList.add(new MenuItem(MenuListAdapter.MENU_ALBUMS, R.drawable.menu_albums_icon, this.context.getString(R.string.albums), false));
		itemsList.add(new MenuItem(MenuListAdapter.MENU_VIDEOS, R.drawable.menu_videos_icon, this.context.getString(R.string.videos), false));
		itemsList.add(new MenuItem(MenuListAdapter.MENU_LYRICS, R.drawable.menu_lyrics_icon, this.context.getString(R.string.lyrics), false));
		itemsList.add(new MenuItem(MenuListAdapter.MENU_RADIO, R.drawable.menu_radio_icon, this.context.getString(R.string.radios), false));
		itemsList.add(new MenuItem(MenuListAdapter.MENU_MORE_INFOS, 0,this.context.getString(R.string.moreInfos), true));
		itemsList.add(new MenuItem(MenuListAdapter.MENU_SOCIAL, 0, this.context.getString(R.string.social), true));
		itemsList.add(new MenuItem(MenuListAdapter.MENU_MORE_MUSIC,0, this.context.getString(R.string.moreMusic), true));
		itemsList.add(new MenuItem(MenuListAdapter.MENU_SHARE_APPLICATION,0, this.context.getString(R.string.shareApplication), true));
	}
	
	
	public void setSelectedItem(int selected_item){
		selectedItem = selected_item;
		
		// A Handler built without a Looper binds to the calling thread's Looper, so this must be
		// called from a thread that has one, such as the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		},100);
	}
	
	public int getSelectedItem(){
		return selectedItem;
	}
	
	/**
	 * Replaces the list without notifying; the caller must call notifyDataSetChanged for the
	 * change to show.
	 */
	public void setList(ArrayList<MenuItem> theList){
		itemsList = theList;
	}

	@Override
	public int getCount() {
		return itemsList != null ? itemsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return itemsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
        if (convertView == null) {
            
            convertView = mInflater.inflate(R.layout.menu_row, null);
            
            holder = new ViewHolder();
            holder.layout = (RelativeLayout)convertView.findViewById(R.id.menu_item_layout);
            holder.image = (ImageView) convertView.findViewById(R.id.menu_item_image);
            holder.text = (TextView) convertView.findViewById(R.id.menu_item_name_textview);
            
            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        MenuItem menuItem = itemsList.get(position);
        
        holder.text.setText(menuItem.actionText);
		
		// This branch and the next differ only in background: no icon, full-width centred bold
		// white text, and no selected state.
		if (menuItem.actionId == MenuListAdapter.MENU_MORE_MUSIC){
			holder.image.setVisibility(View.GONE);
			holder.layout.setBackgroundResource(R.drawable.menu_more_music_btn_selector);
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.text.getLayoutParams();
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			holder.text.setLayoutParams(layoutParams);
			holder.text.setTextColor(Color.WHITE);
			holder.text.setTypeface(null, Typeface.BOLD);
			holder.text.setGravity(Gravity.CENTER_HORIZONTAL);
		} else
		if (menuItem.actionId == MenuListAdapter.MENU_SHARE_APPLICATION){
			holder.image.setVisibility(View.GONE);
			holder.layout.setBackgroundResource(R.drawable.menu_share_application_btn_selector);
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.text.getLayoutParams();
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			holder.text.setLayoutParams(layoutParams);
			holder.text.setTextColor(Color.WHITE);
			holder.text.setTypeface(null, Typeface.BOLD);
			holder.text.setGravity(Gravity.CENTER_HORIZONTAL);
		} else
		if (menuItem.isHeader){
			holder.image.setVisibility(View.GONE);
			
			if (selectedItem == menuItem.actionId)
				holder.layout.setBackgroundResource(R.drawable.menu_header_bg_s);
			else
				holder.layout.setBackgroundResource(R.drawable.menu_header_selector);
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.text.getLayoutParams();
			layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			holder.text.setLayoutParams(layoutParams);
			holder.text.setTextColor(Color.WHITE);
			holder.text.setTypeface(null, Typeface.BOLD);
			return convertView;
		}else{
			
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setImageResource(menuItem.actionIconId);
			
			if (selectedItem == menuItem.actionId)
				holder.layout.setBackgroundResource(R.drawable.menu_item_bg_s);
			else
				holder.layout.setBackgroundResource(R.drawable.menu_item_selector);
			
		
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.text.getLayoutParams();
			layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			holder.text.setLayoutParams(layoutParams);
			// Resets the typeface to normal because a recycled row may still be bold from a header
			// or button row.
			holder.text.setTypeface(null, Typeface.NORMAL);
			holder.text.setTextColor(Color.WHITE);
		}
		
        return convertView;
    }
	
	/**
	 * Holds the views of a slide menu row.
	 */
	static class ViewHolder {
		RelativeLayout layout;
		ImageView image;
		TextView text;
	}
	
	
	/**
	 * Pairs an item's text with its choised flag; it has the same fields as
	 * PopupItemsListAdapter.PopupItem but is a separate type.
	 */
	public static class PopupItem {
		public String itemText;
		public boolean choised = false;
		public PopupItem(String itemText) {
			super();
			this.itemText = itemText;
		}
	}
	

}
