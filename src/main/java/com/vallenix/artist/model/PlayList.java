package com.vallenix.artist.model;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Comparator ordering playlists by name, case-sensitive; both names must be non-null.
 */
public class PlayList implements Comparator<PlayList>{

    private String  playListId 		= null,
                    playListName 	= null;
    
    /**
     * Set by the caller and never derived from the track list, unlike Album's count.
     */
    private int    	tracksCount 	= 0;
    
    private ArrayList<Track> tracks = null;

    /**
     * Download progress fields are only stored here; nothing in this class updates them.
     */
    private int downloadedTracks = 0;
    private boolean isDownloadingPlayList;

    /**
	 * @return the downloadedTracks
	 */
	public int getDownloadedTracks() {
		return downloadedTracks;
	}

	/**
	 * @param downloadedTracks the downloadedTracks to set
	 */
	public void setDownloadedTracks(int downloadedTracks) {
		this.downloadedTracks = downloadedTracks;
	}

	/**
	 * @return the isDownloadingPlayList
	 */
	public boolean isDownloadingPlayList() {
		return isDownloadingPlayList;
	}

	/**
	 * @param isDownloadingPlayList the isDownloadingPlayList to set
	 */
	public void setDownloadingPlayList(boolean isDownloadingPlayList) {
		this.isDownloadingPlayList = isDownloadingPlayList;
	}

	/**
     * @param playListId the playListId to set
     */
    public void setPlayListId(String playListId) {
        this.playListId = playListId;
    }

    /**
     * @return the playListId
     */
    public String getPlayListId() {
        return this.playListId;
    }

    /**
     * @param playListName the playListName to set
     */
    public void setPlayListName(String playListName) 
    {
        this.playListName = playListName;
    }

    /**
     * @return the playListName
     */
    public String getPlayListName() 
    {
        return this.playListName;
    }

    /**
     * @param tracksCount the tracksCount to set
     */
    public void setTracksCount(int tracksCount) 
    {
        this.tracksCount = tracksCount;
    }

    /**
     * @return the tracksCount
     */
    public int getTracksCount() 
    {
        return this.tracksCount;
    }

	/**
	 * @param tracks the tracks to set
	 */
	public void setTracks(ArrayList<Track> tracks) 
	{
		this.tracks = tracks;
	}

	/**
	 * @return the tracks
	 */
	public ArrayList<Track> getTracks() 
	{
		return this.tracks;
	}

	@Override
	public int compare(PlayList object1, PlayList object2) {
		
		return object1.getPlayListName().compareTo(object2.getPlayListName());
	}
}
