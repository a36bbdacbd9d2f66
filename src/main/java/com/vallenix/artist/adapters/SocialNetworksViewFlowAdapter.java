package com.vallenix.artist.adapters;

import android.content.Context;

import fm.elissa.R;

/**
 * Adapter used for the flow views of the social pages: Facebook and Twitter.
 */
public class SocialNetworksViewFlowAdapter extends InfosViewFlowAdapter {

	/**
	 * Two pages, Facebook then Twitter, each with its own view type.
	 */
	public SocialNetworksViewFlowAdapter(Context context) {
		super(context, new int[] { R.layout.facebook_view, R.layout.twitter_view });
	}
}
