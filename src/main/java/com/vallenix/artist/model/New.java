/*
 * Holds one news item: id, title, date and content text, image URLs in three sizes, a link, and an
 * optional video URL with its flag. Every field is set and read through plain accessors, and
 * nothing is derived.
 */
package com.vallenix.artist.model;

public class New implements Comparable<New>
{
	/**
	 * Dates are kept as the strings supplied and are not parsed, so this class cannot order items
	 * by date.
	 */
	private String newDate;
	private String newContent;
	private String newTitle;
	private String newId;
	private String newImageThumbUrl;
	private String newImageMediumUrl;
	private String newImageLargeUrl;
	private String newlink;
	private String videoUrl;
	/**
	 * Boxed Boolean starting as false. setIsVideo accepts null, and a null unboxed in a boolean
	 * condition throws NullPointerException.
	 */
	private Boolean isVideo=false;


	public String getNewId()
	{
		return newId;
	}
	public void setNewId(String newId)
	{
		this.newId = newId;
	}

	public String getNewTitle()
	{
		return newTitle;
	}
	public void setNewTitle(String newTitle)
	{
		this.newTitle = newTitle;
	}

	public String getNewDate()
	{
		return newDate;
	}
	public void setNewDate(String newDate)
	{
		this.newDate = newDate;
	}

	public String getNewContent()
	{
		return newContent;
	}
	public void setNewContent(String newContent)
	{
		this.newContent = newContent;
	}

	public String getNewImageThumbUrl()
	{
		return newImageThumbUrl;
	}
	public void setNewImageThumbUrl(String newImageUrl)
	{
		this.newImageThumbUrl = newImageUrl;
	}
	public String getNewlink() {
		return newlink;
	}
	public void setNewlink(String newlink) {
		this.newlink=newlink;
	}

	/**
	 * @return the videoUrl
	 */
	public String getVideoUrl() {
		return videoUrl;
	}
	/**
	 * @param videoUrl the videoUrl to set
	 */
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	/**
	 * @return the isVideo
	 */
	public Boolean isVideo() {
		return isVideo;
	}
	/**
	 * @param isVideo the isVideo to set
	 */
	public void setIsVideo(Boolean isVideo) {
		this.isVideo = isVideo;
	}
	public String getNewImageLargeUrl() {
		return newImageLargeUrl;
	}
	public void setNewImageLargeUrl(String newImageLargeUrl) {
		this.newImageLargeUrl = newImageLargeUrl;
	}
	public String getNewImageMediumUrl() {
		return newImageMediumUrl;
	}
	public void setNewImageMediumUrl(String newImageMediumUrl) {
		this.newImageMediumUrl = newImageMediumUrl;
	}
	/**
	 * Reports every pair as equal, so sorting a list of these with Collections.sort, which is
	 * stable, leaves the order unchanged.
	 */
	@Override
	public int compareTo(New another) {
		return 0;
	}

	
}
