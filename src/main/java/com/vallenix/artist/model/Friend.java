/*
 * Holds one friend's profile fields and per-kind like counts, all as strings, and orders friends
 * for display. The like getters turn a missing count into "0", and getNbrTrackLike turns the track
 * count into an int. compare first ranks friends by whether they have a yoauth_id and then uses
 * that track number.
 */
package com.vallenix.artist.model;

import java.util.Comparator;

public class Friend implements Comparator<Friend>
{
	String id;
	String yoauth_id;
	String name;
	String yoauth_infos_id;
	String first_name;
	String last_name;
	String username;
	String album_like;
	String track_like;
	String video_like;
	String artist_like;
	String points;
	String picture_url;
	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getYoauth_id()
	{
		return yoauth_id;
	}
	public void setYoauth_id(String yoauth_id)
	{
		this.yoauth_id = yoauth_id;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getYoauth_infos_id()
	{
		return yoauth_infos_id;
	}
	public void setYoauth_infos_id(String yoauth_infos_id)
	{
		this.yoauth_infos_id = yoauth_infos_id;
	}
	public String getFirst_name()
	{
		return first_name;
	}
	public void setFirst_name(String first_name)
	{
		this.first_name = first_name;
	}
	public String getUsername()
	{
		return username;
	}
	public void setUsername(String username)
	{
		this.username = username;
	}
	/**
	 * Returns "0" instead of null so callers can show or parse the value; the other three like
	 * getters follow the same rule.
	 */
	public String getAlbum_like()
	{
		if(album_like == null)
			return "0";
		else
			return album_like;
	}
	public void setAlbum_like(String album_like)
	{
		this.album_like = album_like;
	}
	public String getTrack_like()
	{
		if(track_like == null)
			return "0";
		else
			return track_like;
	}
	public void setTrack_like(String track_like)
	{
		this.track_like = track_like;
	}
	public String getArtist_like()
	{
		if(artist_like == null)
			return "0";
		else
			return artist_like;
	}
	public void setArtist_like(String artist_like)
	{
		this.artist_like = artist_like;
	}
	public String getVideo_like()
	{
		if(video_like == null)
			return "0";
		else
			return video_like;
	}
	public void setVideo_like(String video_like)
	{
		this.video_like = video_like;
	}
	public String getLast_name()
	{
		return last_name;
	}
	public void setLast_name(String last_name)
	{
		this.last_name = last_name;
	}
	public String getPoints()
	{
		return points;
	}
	public void setPoints(String points)
	{
		this.points = points;
	}
	public String getPicture_url()
	{
		return picture_url;
	}
	public void setPicture_url(String picture_url)
	{
		this.picture_url = picture_url;
	}

	/**
	 * Parses the raw track_like field rather than the getter. Null or non-numeric text such as
	 * "12a" falls into the catch and yields 0, while "12" yields 12.
	 */
	public int getNbrTrackLike(){
		int nbrTrackLike = 0;

		try{
			nbrTrackLike = Integer.parseInt(this.track_like);
		}catch(Exception e){}

		return nbrTrackLike;
	}

	@Override
	public int compare(Friend object1, Friend object2) {

		if ((object1 == null) || (object2 == null) )
			return 1;
		// Friends whose yoauth_id has at least two characters come before those whose id is null
		// or shorter. With ids "ab" and null, the "ab" friend sorts first.
		if ( object2.getYoauth_id()!=null && object2.getYoauth_id().length()> 1
				&& ( object1.getYoauth_id()==null || object1.getYoauth_id().length()< 2))
			return 1;
		if ( object1.getYoauth_id()!=null && object1.getYoauth_id().length()> 1
				&& ( object2.getYoauth_id()==null || object2.getYoauth_id().length()< 2))
			return -1;


		// Within the same group, larger track like counts come first. Counts 3 and 7 are compared
		// as 7 against 3, which gives a positive result, so the friend with 7 goes first.
		if(object2.getTrack_like() != null){
			return new Integer(object2.getNbrTrackLike()).compareTo(object1.getNbrTrackLike());
		}else{
			return 1;
		}
	}



}
