/*
 * Reports playback statistics to a remote API, with each report sent by its own background thread
 * as an HTTP POST authenticated with Basic credentials from Build. Results come back to the caller
 * through a Handler, which delivers the Integer error code or a String marker to the
 * DataLoadCallback. Play durations that could not be sent are stored through DBManager by
 * saveStat, and sendOfflineStats later replays them and deletes each one the server accepts with
 * 200. The playing mode and stream origin kept on the singleton are shared state that later
 * duration reports read.
 */
package com.vallenix.artist.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.vallenix.artist.model.Stat;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.billing.Build;
import com.vallenix.artist.model.utils.GoogleAnalyticsEvents;
import com.vallenix.artist.utils.Constants;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

public class StatsManager extends DataManager{

	/**
	 * Lazily created by getInstance and reused afterwards; the constructor is protected so callers
	 * go through getInstance.
	 */
	private static StatsManager statsManagerInstance = null;
	
	public static String STREAM_MODE = "stream";
	public static String WEBRADIO_MODE = "webradio";
	public static String SMARTRADIO_MODE = "smartradio";
	
	/**
	 * Read by sendTrackDuration's worker thread at send time, so a mode set after the call but
	 * before the thread builds its URL is the one reported.
	 */
	private  String playingMode = STREAM_MODE;
	
	private  String streamTrackFrom = GoogleAnalyticsEvents.StreamATrackFromExploreAction ;
			
	public void setPlayingMode(String mode) {
		playingMode = mode;
	}
	
	public String getPlayingMode() {
		return playingMode;
	}
	
	public  String getStreamTrackFrom() {
		return streamTrackFrom;
	}

	public void setStreamTrackFrom(String streamTrackFrom) {
		this.streamTrackFrom = streamTrackFrom;
	}

	
	/**
	 * context and myPrefs are not declared here, so they come from DataManager; each is filled
	 * only when still null, so values already set are kept.
	 */
	protected StatsManager(){
		if (context==null) context = DataManager.getInstance().context;
		if (myPrefs==null) myPrefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
	}
	
	public static StatsManager getInstance(){
		// Called first so DataManager's own instance and its context exist before they are read
		// below.
		DataManager.getInstance();
		
		if (statsManagerInstance==null) 
		{
			statsManagerInstance = new StatsManager();
		} else {
			// An existing instance whose context or preferences are null gets them refilled on
			// every lookup, not only at creation.
			if (statsManagerInstance.context==null) statsManagerInstance.context = DataManager.getInstance().context;
			if (statsManagerInstance.myPrefs==null) statsManagerInstance.myPrefs = statsManagerInstance.context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		}
		
		return statsManagerInstance;
	}
	
	
	
	/**
	 * Returns true only when at least one stored stat was found and handed to the upload overload.
	 * The upload itself runs later on another thread, so true does not mean it succeeded. Any
	 * exception while reading the database or preferences yields false.
	 */
	public boolean sendOfflineStats(Context context, final DataLoadCallback dataLoadCallback){
		boolean hasOfflineStats = false;
		try {
			ArrayList<Stat> offlineStats = DBManager.getInstance().getAllStats();
			if (offlineStats!=null && offlineStats.size()>0) {
				SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
				// A missing credentials entry falls back to an empty string, which is passed
				// through unchanged.
				String yalaCredentials = prefs.getString("MyCredentials", "");
				sendOfflineStats(offlineStats,yalaCredentials, dataLoadCallback);
				hasOfflineStats = true;
			}
		} catch (Exception e) {
			
		}	
		return hasOfflineStats;
	}
	
	public void sendTrackStartDownload(Track currentTrack){
		
	}
	
	/**
	 * Fire-and-forget: no callback is taken, and the status code is only logged.
	 */
	public void sendTrackDownloaded(final Track currentTrack, final String yalaCredentials){
		
		Thread thd = new Thread() {
			
	        public void run() {
			
	        	DefaultHttpClient http = new DefaultHttpClient(httpParams);
	    		
				try {
					if (currentTrack!=null) {

						Credentials credentials = new UsernamePasswordCredentials(Build.getInstance().getA1(), Build.getInstance().getA2());
						// The credentials string is concatenated into the query as given, without
						// URL encoding.
						String url = getYalaApiUrl()+"downloads/"+currentTrack.getTrackId()+"/stats.xml?yala_credentials="+yalaCredentials;
						
						// Premium is checked first, so a track that is both premium and sponsored
						// reports only mode=tethered and sends no sponsor.
						if (BillingManager.getInstance().isCurrentArticlePremium()) 
						{
							url += "&mode=tethered";
						} else if (BillingManager.getInstance().isSponsored())
						{
							url += "&mode=advertising";
							// Only the sponsor name is URL-encoded as UTF-8. An encoding failure
							// or a null facet lands in the catch, and nothing is sent.
							url += "&sponsor="+URLEncoder.encode(BillingManager.getInstance().getCurrentFacet().getSponsorName(), "UTF-8");
						}
						
						HttpPost httpost = new HttpPost(url); 
						
						httpost.setHeader("X-VERSION-API", "1.3");
				      	// BasicScheme builds the Authorization header from the credentials
				      	// directly, so the request does not wait for a server challenge.
				      	httpost.setHeader(new BasicScheme().authenticate(credentials, httpost));
				      
				      	HttpResponse res = http.execute(httpost);
				      	
				      	int result = res.getStatusLine().getStatusCode();
						Log.e("download_sent",result+"");
					}
				} catch (Exception e) {
					
				} finally {
					// Each call builds its own client, so its connection manager is shut down here
					// whether the request worked or not.
					http.getConnectionManager().shutdown();
				}
	        }
		};
		thd.start();
	}

	/**
	 * The Handler is created on the calling thread and binds to that thread's Looper, so the
	 * callback runs there and the caller must have one. With a null track, no message is posted at
	 * all.
	 */
	public void sendTrackDuration(final Track currentTrack , final int duration, final String yalaCredentials, final DataLoadCallback dataLoadCallback){
    	// Integer payloads are routed to dataLoadingError and every other payload to dataLoaded;
    	// the worker posts SEND_STATS_ERROR for a non-200 reply or any exception.
    	final Handler handler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			if (dataLoadCallback!=null){
    				if (msg.obj instanceof Integer){
        				dataLoadCallback.dataLoadingError((Integer) msg.obj);
        			}
        			else dataLoadCallback.dataLoaded(msg.obj);
    			}
    		}
		};
		
		Thread thd = new Thread() {
	
	        public void run() {
				DefaultHttpClient http = new DefaultHttpClient(httpParams);
				try {
					if (currentTrack!=null) {
						Credentials credentials = new UsernamePasswordCredentials(Build.getInstance().getA1(), Build.getInstance().getA2());
						// For example, track 42 played for 120 in stream mode gives
						// streams/42/stats.xml?duration=120&yala_credentials=...&mode=stream.
						String url = getYalaApiUrl()+"streams/"+currentTrack.getTrackId()+"/stats.xml?duration="+duration+"&yala_credentials="+yalaCredentials+"&mode="+playingMode;
						
						HttpPost httpost = new HttpPost(url); 
						
						httpost.setHeader("X-VERSION-API", "1.3");
				      	httpost.setHeader(new BasicScheme().authenticate(credentials, httpost));
				      
				      	HttpResponse res = http.execute(httpost);
				      	
				      	int result = res.getStatusLine().getStatusCode();

						Log.e("sendDuration",result+"");
				      	
						// Only an exact 200 counts as success; any other status, including other
						// 2xx codes, reports SEND_STATS_ERROR.
						if (result==200) {
							// Ok
				        	Message msg = handler.obtainMessage(0, "duration_sent");
						    handler.sendMessage(msg);
						} else {
							// problem
				        	Message msg = handler.obtainMessage(0, Constants.SEND_STATS_ERROR);
						    handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Log.e("sendDuration",e+"");
					// problem
		        	Message msg = handler.obtainMessage(0, Constants.SEND_STATS_ERROR);
				    handler.sendMessage(msg);
				} finally {
					http.getConnectionManager().shutdown();
				}
	        }
		};
		thd.start();
	}
	
	/**
	 * Stores only the track id and duration; the credentials parameter is not written to the stat.
	 * A null track throws before anything is saved.
	 */
	public void saveStat(final Track currentTrack , final int duration, final String yalaCredentials)
	{
		Stat stat = new Stat();
		stat.setPlayed_track_id(currentTrack.getTrackId());
		stat.setPlayed_track_duration(duration);
		DBManager.getInstance().saveStats(stat);
	}
	
	/**
	 * Works like sendTrackDuration but adds clip=true and no mode. The from argument is not used,
	 * and this client is never shut down.
	 */
	public void sendVideoDuration(final String videoId , final int duration, final String yalaCredentials, final DataLoadCallback dataLoadCallback,final String from){
    	final Handler handler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			if (msg.obj instanceof Integer){
    				dataLoadCallback.dataLoadingError((Integer) msg.obj);
    			}
    			else dataLoadCallback.dataLoaded(msg.obj);
    		}
		};
		
		Thread thd = new Thread() {
	
	        public void run() {
				DefaultHttpClient http = new DefaultHttpClient(httpParams);
				try {
					if (videoId!=null) {
						Credentials credentials = new UsernamePasswordCredentials(Build.getInstance().getA1(), Build.getInstance().getA2());
						// The video id takes the place of a track id in the same streams path.
						String url = getYalaApiUrl()+"streams/"+videoId+"/stats.xml?duration="+duration+"&yala_credentials="+yalaCredentials+"&clip=true";
						HttpPost httpost = new HttpPost(url); 
						httpost.setHeader("X-VERSION-API", "1.3");
				      	httpost.setHeader(new BasicScheme().authenticate(credentials, httpost));
				      	HttpResponse res = http.execute(httpost);
						if (res.getStatusLine().getStatusCode()==200) {
							Message msg = handler.obtainMessage(0, "duration_sent");
						    handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage(0, Constants.SEND_STATS_ERROR);
						    handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Message msg = handler.obtainMessage(0, Constants.SEND_STATS_ERROR);
				    handler.sendMessage(msg);
				}
	        }
		};
		thd.start();
	}
	
	/**
	 * Posts every stat one after another on a single client and thread, each with offline=1. The
	 * callback receives a String marker either way, never an Integer error.
	 */
	public void sendOfflineStats(final ArrayList<Stat> stats, final String yalaCredentials, final DataLoadCallback dataLoadCallback){
    	final Handler handler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			dataLoadCallback.dataLoaded(msg.obj);
    		}
		};
		
		Thread thd = new Thread() {
	
	        public void run() {
				DefaultHttpClient http = new DefaultHttpClient(httpParams);
				// Starts at 0, so an empty list never reaches 200 and reports
				// offline_stats_not_sent.
				int result = 0;
				try {
					for (int i=0 ; i<stats.size() ; i++)
					{
						Stat stat = stats.get(i);
						if (stat!=null) {
							Credentials credentials = new UsernamePasswordCredentials(Build.getInstance().getA1(), Build.getInstance().getA2());
							String url = getYalaApiUrl()+"streams/"+stat.getPlayed_track_id()+"/stats.xml?duration="+stat.getPlayed_track_duration()+"&yala_credentials="+yalaCredentials+"&offline=1";
							HttpPost httpost = new HttpPost(url); 
							httpost.setHeader("X-VERSION-API", "1.3");
							httpost.setHeader(new BasicScheme().authenticate(credentials, httpost));
							HttpResponse res = http.execute(httpost);
							result = res.getStatusLine().getStatusCode();
					      	// Each accepted stat is removed at once. Stats the server refuses stay
					      	// in the database for the next replay.
					      	if (result==200) {
					        	// OK : remove the stat from the data base
					        	DBManager.getInstance().removeStat(stat);
							}
						}
					}
					// The outcome reflects only the status of the last stat in the list. For
					// example, statuses 500 then 200 report offline_stats_sent while the first
					// stat stays stored. An exception stops the loop and leaves every stat not yet
					// sent in the database.
					if (result==200) {
						// Ok
			        	Message msg = handler.obtainMessage(0, "offline_stats_sent");
					    handler.sendMessage(msg);
					} else {
						// problem
			        	Message msg = handler.obtainMessage(0, "offline_stats_not_sent");
					    handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// problem
		        	Message msg = handler.obtainMessage(0, "offline_stats_not_sent");
				    handler.sendMessage(msg);
				}
	        }
		};
		thd.start();
	}
	
	
	public void sendGoogleAnalyticsView(String page) {
		
	}
	
	/**
	 * The outcome is only written to the log; nothing is reported back to the caller.
	 */
	public void triggerFacebookPlay(final String trackId, final String facebookToken) {
		Log.e("StatsManager","triggerFacebookPlay");
		Thread thd = new Thread() {
			public void run() {
				DefaultHttpClient http = new DefaultHttpClient(httpParams);
				try {
					if (trackId!=null && facebookToken!=null) {
						// Uses GET with method=POST in the query, and the token and track id are
						// inserted without encoding. The language segment comes from getLanguage,
						// which is not declared in this class.
						String url = "https://graph.facebook.com/me/fbyalafm:play?access_token="+facebookToken+"&method=POST&song=http://www.yala.fm/"+getLanguage()+"/tracks/"+trackId;
						HttpGet httget = new HttpGet(url);
						HttpResponse res = http.execute(httget);
						int statusCode = res.getStatusLine().getStatusCode();
						if (statusCode==200){
							Log.e("triggerFacebookPlay","done");
						}else{
							Log.e("triggerFacebookPlay","ko,"+statusCode+","+res.getStatusLine().getReasonPhrase());
						}
					} else {
						// When both are null, only trackId=null is logged.
						Log.e("triggerFacebookPlay","ko,"+((trackId==null)?"trackId=null":"facebookToken=null"));
					}
				} catch (Exception e) {
					Log.e("triggerFacebookPlay","ko,"+e);
				}
			}
		};
		thd.start();
	}
	
}
