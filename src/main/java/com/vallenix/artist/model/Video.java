/*
 * Track that always streams video, ignoring the media flags, with its own large photo link and
 * type tag.
 */
package com.vallenix.artist.model;

import com.vallenix.artist.managers.DataManager;

public class Video extends Track {

	@Override
	public String getLargeAlbumPhoto() {
		// Derives from the thumbnail with "original" for "thumb" and "png" for each "jpg", then
		// caches.
		if(largeAlbumPhoto==null&&thumbAlbumPhoto!=null)
			largeAlbumPhoto=thumbAlbumPhoto.replaceAll("thumb", "original").replace("jpg", "png");
		return largeAlbumPhoto;
	}
	
	/**
	 * Overloads rather than overrides Track's compare; equal ratings give 1.
	 */
	public int compare(Video object1, Video object2) {
		return object1.getRating() >object2.getRating() ? -1 : 1;
	}
	
	
	public String getStreamUrl(String yalaCredentials,int offline){
		return DataManager.getInstance().getYalaApiUrl()+"streams/"+trackId+"/video?yala_credentials="+yalaCredentials;
	}

	@Override
	public String getType() {
		return "video";
	}
}
