/*
 * Formats share messages for tracks, videos and albums and hands them to Android. showPopupShare
 * builds a plain-text message and passes it to shareText, which opens the system chooser.
 * shareOnMailBtnClicked builds an HTML message and starts a mail intent, optionally aimed at
 * Gmail. Both methods read the sender's first name from the MyPreferences store, and a name
 * shorter than two characters selects the message variant without a name. In the mail path, the
 * sponsored state from BillingManager chooses between the sponsor strings and the normal strings.
 */
package com.vallenix.artist.model.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.vallenix.artist.YalaApplication;
import com.vallenix.artist.managers.BillingManager;
import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.Video;

import fm.elissa.R;

/**
 * Builds and launches share intents for tracks, videos and albums. Both entry points store the
 * link and text in YalaApplication.linkToShare and textToShare, so those statics hold the last
 * shared item afterwards.
 */
public class ShareManager {

	/**
	 * Shares through the system chooser. An object that is not a Track, Video or Album leaves the
	 * subject null and reuses whatever linkToShare and textToShare hold from an earlier share.
	 */
	public static void showPopupShare(Object object, Context context, Activity activity) {
		String titleToShare = null;		
		String SubjectMail;

		SharedPreferences preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		// The default empty string means a missing first name has length 0, so it takes the
		// nameless branches below.
		String nameOfMeVia = preferences.getString("MyFirstName", "");
		
		// Video objects are excluded here so they reach the next branch, which uses video URLs and
		// video message strings.
		if (object instanceof Track && !(object instanceof Video)) {
			Track track = (Track) object;
			SubjectMail = track.getTrackName();
			titleToShare = context.getString(R.string.SharingMessageMailSubject, SubjectMail, track.getArtistName());
			// Prefers the track's own page and falls back to the album page only when the track
			// URL is null. An empty track URL is still used.
			YalaApplication.linkToShare = ( track.getTrackUrlOnWebSite()!=null ) ? track.getTrackUrlOnWebSite() : track.getAlbumUrlOnWebSite();
			// A first name of at least two characters, for example Al, selects the message that
			// includes the sender's name. An empty or one-letter name selects the variant with
			// only title and artist. The link is appended after a space in both cases.
			if ( nameOfMeVia!=null && nameOfMeVia.length()>=2 ) {
				YalaApplication.textToShare = context.getString(R.string.audioSharingMessageFacebook, nameOfMeVia, track.getTrackName(),track.getArtistName()) +" "+ YalaApplication.linkToShare;
			} else {
				YalaApplication.textToShare = context.getString(R.string.audioSharingMessageFacebook2, track.getTrackName(),track.getArtistName())+" "+ YalaApplication.linkToShare;
			}
		} else if (object instanceof Video) {
			Video video = (Video) object;
			SubjectMail = video.getTrackName();
			titleToShare = context.getString(R.string.SharingMessageMailSubject, SubjectMail, video.getArtistName());
			YalaApplication.linkToShare = ( video.getVideoUrlOnWebSite()!=null ) ? video.getVideoUrlOnWebSite() : video.getAlbumUrlOnWebSite();
			if ( nameOfMeVia!=null && nameOfMeVia.length()>=2 ) {
				YalaApplication.textToShare = context.getString(R.string.videoSharingMessageFacebook, nameOfMeVia, video.getTrackName(),video.getArtistName()) +" "+ YalaApplication.linkToShare;
			} else {
				YalaApplication.textToShare = context.getString(R.string.videoSharingMessageFacebook2, video.getTrackName(),video.getArtistName())+" "+ YalaApplication.linkToShare;
			}
			
		} else if (object instanceof Album) {
			Album album = (Album) object;
			SubjectMail = album.getAlbumName();
			titleToShare = context.getString(R.string.SharingMessageMailSubject, SubjectMail, album.getArtistName());
			YalaApplication.linkToShare = album.getAlbumUrlOnWebSite();
			// Build a site link when the album has no usable one
			if (YalaApplication.linkToShare==null || YalaApplication.linkToShare.length()<4){
				// The fallback path is the current language, then albums, then the album name with
				// spaces replaced by hyphens, a hyphen, and the album id. For example, name Best
				// Of with id 42 ends in albums/Best-Of-42. Only spaces are replaced. Any stored
				// link shorter than four characters, including an empty one, is rebuilt this way.
				YalaApplication.linkToShare="http://music-site.example/"+DataManager.getInstance().getLanguage()+"/albums/"+album.getAlbumName().replace(" ", "-")+"-"+album.getAlbumId();
			}
			if ( nameOfMeVia!=null && nameOfMeVia.length()>=2 ) {
				YalaApplication.textToShare = context.getString(R.string.audioSharingMessageFacebook, nameOfMeVia, album.getAlbumName(),album.getArtistName()) +" "+ YalaApplication.linkToShare;
			} else {
				YalaApplication.textToShare = context.getString(R.string.audioSharingMessageFacebook2, album.getAlbumName(),album.getArtistName())+" "+ YalaApplication.linkToShare;
			}
		}
		shareText(titleToShare, YalaApplication.linkToShare, YalaApplication.textToShare,context,activity);
	}

	/**
	 * Sends the subject and text as a plain-text ACTION_SEND intent wrapped in a chooser titled
	 * with R.string.share, and starts it from the given activity. A null subject is passed through
	 * unchanged.
	 */
	public static void shareText(String subject, String fileUri,  String shareText, Context context, Activity activity) {

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        activity.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
        
	}
	public static void shareOnSmsBtnClicked() {
   		
   	}
	/**
	 * Builds an HTML mail for a Track, which includes a Video, or for an Album, and starts it.
	 * When setPackage is true, the intent targets the Gmail compose activity by class name. If
	 * starting it throws, the method calls itself once with false so any ACTION_SEND handler can
	 * take it, and that call does not retry again. Any other object type leaves the subject null
	 * and resends the previous textToShare after it is corrected and wrapped.
	 */
	public static void shareOnMailBtnClicked(Object object, Context context, Activity activity, boolean setPackage) {

		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		if (setPackage == true) {
			sharingIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
	    }
		String titleToShare = null;		
		String SubjectMail;

		SharedPreferences preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		String nameOfMeVia = preferences.getString("MyFirstName", "");
		
		if (object instanceof Track){
			Track track = (Track) object;
			SubjectMail = track.getTrackName();
			titleToShare = context.getString(R.string.SharingMessageMailSubject, SubjectMail, track.getArtistName());
			// Videos also pass the Track check above, so this inner test picks the video page
			// first. It falls back to the album page when the video URL is null.
			if (track instanceof Video) {
				YalaApplication.linkToShare = ( track.getVideoUrlOnWebSite()!=null ) ? track.getVideoUrlOnWebSite() : track.getAlbumUrlOnWebSite();
			} else {
				YalaApplication.linkToShare = ( track.getTrackUrlOnWebSite()!=null ) ? track.getTrackUrlOnWebSite() : track.getAlbumUrlOnWebSite();
			}
			
			// Sponsored users get the sponsor strings. The title becomes an anchor to the link,
			// with its text escaped by TextUtils.htmlEncode. The last format argument is an HTML
			// line-break tag for the string resource to place.
			if ( BillingManager.getInstance().isSponsored() ) {
				YalaApplication.textToShare = context.getString(R.string.audioSharingMessageMailSponsor, nameOfMeVia,  "<a href=\""+YalaApplication.linkToShare+"\">"+TextUtils.htmlEncode(track.getTrackName())+"</a>", track.getArtistName(),"<br>");
			} else {
				YalaApplication.textToShare = context.getString(R.string.audioSharingMessageMail, nameOfMeVia, "<a href=\""+YalaApplication.linkToShare+"\">"+TextUtils.htmlEncode(track.getTrackName())+"</a>", track.getArtistName(),"<br>");
			}
			Log.e("textToShare1", ""+YalaApplication.textToShare);
			// When the name is empty or one character long, this replaces the text just built with
			// the variants that take no name. The first assignment is kept only for names of two
			// or more characters.
			if ( nameOfMeVia==null || nameOfMeVia.length()<2 ) {
				if ( BillingManager.getInstance().isSponsored() ) {
					YalaApplication.textToShare = context.getString(R.string.audioSharingMessageMailSponsor2, "<a href=\""+YalaApplication.linkToShare+"\">"+TextUtils.htmlEncode(track.getTrackName())+"</a>",""+ track.getArtistName(),"<br>");
				} else {
					YalaApplication.textToShare = context.getString(R.string.audioSharingMessageMail2, "<a href=\""+YalaApplication.linkToShare+"\">"+TextUtils.htmlEncode(track.getTrackName())+"</a>",""+ track.getArtistName(),"<br>");
				}
			}
		} else if (object instanceof Album){
			Album album = (Album) object;
			SubjectMail = album.getAlbumName();
			titleToShare = context.getString(R.string.SharingMessageMailSubject, SubjectMail, album.getArtistName());
			YalaApplication.linkToShare = album.getAlbumUrlOnWebSite();
			// Build a site link when the album has no usable one
			if (YalaApplication.linkToShare==null || YalaApplication.linkToShare.length()<4){
				YalaApplication.linkToShare="http://music-site.example/"+DataManager.getInstance().getLanguage()+"/albums/"+album.getAlbumName().replace(" ", "-")+"-"+album.getAlbumId();
			}
			if (BillingManager.getInstance().isSponsored()) {
				YalaApplication.textToShare = context.getString(R.string.audioSharingMessageMailSponsor, nameOfMeVia,  "<a href=\""+YalaApplication.linkToShare+"\">"+TextUtils.htmlEncode(album.getAlbumName())+"</a>", album.getArtistName(),"<br>");
			} else {
				YalaApplication.textToShare = context.getString(R.string.audioSharingMessageMail, nameOfMeVia, "<a href=\""+YalaApplication.linkToShare+"\">"+TextUtils.htmlEncode(album.getAlbumName())+"</a>", album.getArtistName(),"<br>");
			}
			Log.e("textToShare1", ""+YalaApplication.textToShare);
			if ( nameOfMeVia==null || nameOfMeVia.length()<2 ) {
				if ( BillingManager.getInstance().isSponsored() ) {
					YalaApplication.textToShare = context.getString(R.string.audioSharingMessageMailSponsor2, "<a href=\""+YalaApplication.linkToShare+"\">"+TextUtils.htmlEncode(album.getAlbumName())+"</a>",""+ album.getArtistName(),"<br>");
				} else {
					YalaApplication.textToShare = context.getString(R.string.audioSharingMessageMail2, "<a href=\""+YalaApplication.linkToShare+"\">"+TextUtils.htmlEncode(album.getAlbumName())+"</a>",""+ album.getArtistName(),"<br>");
				}
			}
		}
	    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, titleToShare);
	    // The text/html type matches the HTML built below. The extra itself is the Spanned
	    // returned by Html.fromHtml, so the anchor is delivered as a URLSpan rather than as raw
	    // tags.
	    sharingIntent.setType("text/html");
	    Log.e("textToShare2", ""+YalaApplication.textToShare);
	    // BillingManager rewrites the text before it is wrapped in a minimal html, head and body
	    // document and parsed by Html.fromHtml.
	    YalaApplication.textToShare = BillingManager.getInstance().correctShareLink( YalaApplication.textToShare );
	    YalaApplication.textToShare = "<html><head></head><body>"+YalaApplication.textToShare+"</body></html>";
	    Log.e("textToShare3", ""+YalaApplication.textToShare);
	   
	    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml( YalaApplication.textToShare ));
	    
	    // Every exception from startActivity is caught here. A failure in the fallback call, where
	    // setPackage is false, is therefore only logged.
	    try {
	    	activity.startActivity(sharingIntent);
    	} catch (Exception e) {
    		Log.e("shareOnMailBtnClicked", "Exception"+e);
    		// Gmail not available: retry with any mail app
    		if ( setPackage ) {
    			shareOnMailBtnClicked(object, context, activity, false);
    		}
    	}
	}
}
