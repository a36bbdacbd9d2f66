/*
 * Carries a played track's id and an int duration, set and read through plain accessors; the
 * duration's unit is not fixed here.
 */
package com.vallenix.artist.model;

public class Stat
{
private String played_track_id;
private int played_track_duration;

public String getPlayed_track_id()
{
	return played_track_id;
}

public void setPlayed_track_id(String played_track_id)
{
	this.played_track_id = played_track_id;
}

public int getPlayed_track_duration()
{
	return played_track_duration;
}

public void setPlayed_track_duration(int played_track_duration)
{
	this.played_track_duration = played_track_duration;
}



}
