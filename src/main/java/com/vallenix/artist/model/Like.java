package com.vallenix.artist.model;

import java.util.Comparator;

/**
 * A like of an album, track or video. As a Comparator it orders likes by type, so albums come
 * first, then tracks, then videos.
 */
public class Like implements Comparator<Like> {

	private String id;
	private String type;
	private int followers = 0;
	private int likes = 0;
	private Likable likable;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return "album", "track", "video" or "artist"
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getFollowers() {
		return followers;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public Likable getLikable() {
		return likable;
	}

	public void setLikable(Likable likable) {
		this.likable = likable;
	}

	/**
	 * Orders by the type strings alphabetically: "album" < "artist" < "track" < "video", so artist
	 * likes fall between albums and tracks. A null type throws.
	 */
	@Override
	public int compare(Like like1, Like like2) {
		return like1.getType().compareTo(like2.getType());
	}

	@Override
	public String toString() {
		// For example, "track:42".
		return type + ":" + id;
	}
}
