/*
 * Base for items a user can like: keeps the liked flag and a likes count, while subclasses supply
 * an id and a type string.
 */
package com.vallenix.artist.model;

public abstract class Likable{

	protected boolean liked = false;
	protected int likesNumber = -1;


	public int getLikesNumber() {
		return likesNumber;
	}

	public void setLikesNumber(int likesNumber) {
		this.likesNumber = likesNumber;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean isLiked) {
		this.liked = isLiked;
	}

	public abstract String getId();

	public abstract void setId(String id);

	public abstract String getType();
}
