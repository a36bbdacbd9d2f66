package com.vallenix.artist.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fm.elissa.R;

/**
 * Adapter used for the flow views of the more-info pages: biography, photos and links.
 */
public class InfosViewFlowAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private int[] pages;

	/**
	 * The pages are biography, photos and links, in that order.
	 */
	public InfosViewFlowAdapter(Context context) {
		this(context, new int[] { R.layout.biography_view, R.layout.photos_list_view, R.layout.links_list_view });
	}

	/**
	 * @param pages the layouts of the pages, in their order
	 */
	protected InfosViewFlowAdapter(Context context, int[] pages) {
		super();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pages = pages;
	}

	/**
	 * Each page is its own view type, so a recycled view only ever comes back to its own position.
	 * getView relies on this.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return pages.length;
	}

	@Override
	public int getCount() {
		return pages.length;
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
		// Each position has its own view type, so a recycled page is returned as is.
		if (convertView == null) {
			// Inflated without a parent, so layout parameters on the page's root are not applied.
			convertView = mInflater.inflate(pages[position], null);
		}
		return convertView;
	}
}
