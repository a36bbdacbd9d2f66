/*
 * Lists the artist's external links, each row showing an icon, a label and the URL. The
 * constructor builds the list from the Artist fetched for DataManager's current language, adding
 * one Link for each URL that is non-null, in a fixed order: official website, Facebook, Twitter,
 * Youtube, then Google+. setList replaces the list without redrawing, and rows are recycled
 * through a ViewHolder kept on each view's tag.
 */
package com.vallenix.artist.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.model.Artist;

import fm.elissa.R;

import java.util.ArrayList;

public class LinksListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private Context context = null;
	private ArrayList<Link> itemsList = null;

	public LinksListAdapter(Context context)
	{
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		
		itemsList = new ArrayList<Link>();
		// The Artist is fetched for the current language, so the links follow the language in use
		// when the adapter is built.
		Artist artist = Artist.getInstance(DataManager.getInstance().getLanguage());
		
		// Each entry appears only when its URL is non-null; an artist with only Facebook and
		// Youtube URLs gives two rows, in that order.
		if(artist.getOfficialWebsiteUrl() != null)
			itemsList.add(new Link(R.drawable.link_official_website_icon, "Official Website", artist.getOfficialWebsiteUrl()));
		if(artist.getFacebookUrl() != null)
			itemsList.add(new Link(R.drawable.link_facebook_icon, "Facebook", artist.getFacebookUrl()));
		if(artist.getTwitterUrl() != null)
			itemsList.add(new Link(R.drawable.link_twitter_icon, "Twitter", artist.getTwitterUrl()));
		if(artist.getYoutubeUrl() != null)
			itemsList.add(new Link(R.drawable.link_youtube_icon, "Youtube", artist.getYoutubeUrl()));
		if(artist.getGooglePlusUrl() != null)
			itemsList.add(new Link(R.drawable.link_google_plus_icon, "Google+", artist.getGooglePlusUrl()));
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the caller must trigger a redraw for the new list to
	 * show.
	 */
	public void setList(ArrayList<Link> items)
	{
		itemsList = items;
	}

	@Override
	public int getCount()
	{
		// A null list from setList reports no rows.
		return itemsList != null? itemsList.size() : 0;
	}

	@Override
	public Object getItem(int location)
	{
		// Positions come from the list and stay below getCount, so they index itemsList directly.
		return itemsList.get(location);
	}

	@Override
	public long getItemId(int id)
	{
		return id;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
    	
		// There is only one row layout, so any recycled view carries a ViewHolder tag and can be
		// cast directly.
		if (convertView == null) 
		{	
			convertView = mInflater.inflate(R.layout.link_row, null);
			
			viewHolder = new ViewHolder();
			viewHolder.link_icon_imageview = (ImageView) convertView.findViewById(R.id.link_icon_imageview);
			viewHolder.link_name_textview = (TextView) convertView.findViewById(R.id.link_name_textview);
			viewHolder.link_url_textview = (TextView) convertView.findViewById(R.id.link_url_textview);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Link link = itemsList.get(index);
		
		// Every field is set on each bind, so a recycled row shows nothing from its previous link.
		viewHolder.link_icon_imageview.setImageResource(link.icon);
		viewHolder.link_name_textview.setText(link.name);
		viewHolder.link_url_textview.setText(link.url);
		
		
		return  convertView;
		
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
	  }
	
	/**
	 * A plain value holder for one row: a drawable resource id, a label and the URL, all public
	 * and mutable.
	 */
	public static class Link
	{
		public int icon;
		public String name;
		public String url;
		
		public Link(int icon, String name, String url)
		{
			this.icon = icon;
			this.name = name;
			this.url = url;
		}
	}
	
	/**
	 * Caches a link row's three child views on the row's tag, so a recycled row skips the lookups.
	 */
	static class ViewHolder
	{
		ImageView link_icon_imageview;
		TextView link_name_textview;
		TextView link_url_textview;
	}
}
