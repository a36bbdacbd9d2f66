/*
 * Maps a distribution store name to a key string and to the way the app opens its own store page
 * for updates. The constructor picks the key once from the name, comparing case-insensitively.
 * update chooses an intent per store, trying an app scheme first where there is one and falling
 * back to a web page when launching it throws. The two-argument update uses a caller's URL as that
 * fallback or as the only target. getApplictionUrl returns a link string without launching
 * anything.
 */
package com.vallenix.artist.model.billing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Store {


	public static final String AndroidMarket="androidMarket";

	public static final String AndroidMarketTablet="androidMarketTablet";

	public static final String SamsungApps="androidSapps";

	public static final String Integral="Integral";

	public static final String Amazon="androidAmazon";

	public static final String GetJar="androidGetJar";

	public static final String Opera="androidOpera";

	public static final String Mobango="androidMobango";

	public static final String Synapsy="androidSynapsy";

	public static final String Tunisia="androidTunisia";

	public static final String Tunisiana="androidTunisiana";

	/**
	 * Matches the constructor's empty-name branch, which gives the same default key as a null
	 * name.
	 */
	public static final String NONE ="";


	private String storeName;
	/**
	 * Keeps the value "test" when the store name is non-empty but matches none of the
	 * constructor's branches.
	 */
	String flurryAppKey="test";

	String updateLink;


	/**
	 * Every comparison ignores case, so "ANDROIDMARKET" picks the same key as "androidMarket".
	 * Store names are tested in order and the first match sets the key.
	 */
	public Store(String storeName) {

		this.storeName = storeName;

		if(storeName==null ||storeName.equalsIgnoreCase("")){

			flurryAppKey="FLURRY_APP_KEY_DEFAULT";

		}else if(storeName.equalsIgnoreCase("androidMarket")){

			flurryAppKey="FLURRY_APP_KEY_MARKET";

		}else if(storeName.equalsIgnoreCase("androidMarketTablet")){

			flurryAppKey="FLURRY_APP_KEY_MARKET_TABLET";


		}else if(storeName.equalsIgnoreCase("androidSapps")){

			flurryAppKey="FLURRY_APP_KEY_SAMSUNG";


		}else if(storeName.equalsIgnoreCase("Integral")){

			flurryAppKey="FLURRY_APP_KEY_INTEGRAL";


		}else if(storeName.equalsIgnoreCase("androidAmazon")){

			flurryAppKey="FLURRY_APP_KEY_AMAZON";

		}else if(storeName.equalsIgnoreCase("androidGetJar")){

			flurryAppKey="FLURRY_APP_KEY_GETJAR";

		}else if(storeName.equalsIgnoreCase("androidOpera")){

			flurryAppKey="FLURRY_APP_KEY_OPERA";

		}else if(storeName.equalsIgnoreCase("androidMobango")){

			flurryAppKey="FLURRY_APP_KEY_MOBANGO";

		}else if(storeName.equalsIgnoreCase("androidGetJar")){

			flurryAppKey="FLURRY_APP_KEY_GETJAR";

		}else if(storeName.equalsIgnoreCase("androidSynapsy")){


			flurryAppKey="FLURRY_APP_KEY_SYNAPSY";



		}else if(storeName.equalsIgnoreCase("androidTunisiana")){


			flurryAppKey="FLURRY_APP_KEY_TUNISIANA";




		}else if(storeName.equalsIgnoreCase("androidTunisia")){

			flurryAppKey="FLURRY_APP_KEY_TUNISIA";

		}

	}

	public String getStoreName() {
		return storeName;
	}

	public String getFlurryAppKey() {
		return flurryAppKey;
	}

	/**
	 * Opens the store page for storeName; names with no branch here, such as Integral or either
	 * Tunisia name, start nothing. Where an app scheme is tried, an exception from startActivity
	 * leads to the web page instead. The web-only branches have no catch, so a failure to launch
	 * them reaches the caller.
	 */
	public void update(Context mActivity){

		if(this.storeName.equalsIgnoreCase("androidSapps")){
			try{
				Intent intent = new Intent();

				String string_of_uri = "samsungapps://ProductDetail/fm.yala";
				intent.setData(Uri.parse(string_of_uri));
				// NEW_TASK lets the launch start from a Context that is not an Activity; no other
				// launch in this class sets any flags.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);

			}catch(Exception e){
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.samsungapps.com/topApps/topAppsDetail.as?productId=G00002551350"));
				mActivity.startActivity(browserIntent);						
			}
		}else if(this.storeName.equalsIgnoreCase("androidAmazon")){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/dp/M82FZ5T5T3H20"));
			mActivity.startActivity(browserIntent);						
		}else if(this.storeName.equalsIgnoreCase("androidGetJar")){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.getjar.com/yala"));
			mActivity.startActivity(browserIntent);	
		}else if(this.storeName.equalsIgnoreCase("androidOpera")){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.apps.opera.com/yala.html"));
			mActivity.startActivity(browserIntent);	
		}else if(this.storeName.equalsIgnoreCase("androidMobango")){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mobango.com/"));
			mActivity.startActivity(browserIntent);	
		}else if(this.storeName.equalsIgnoreCase("androidSynapsy")){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.distributor.example/mobile_services/mobile_applications.html"));
			mActivity.startActivity(browserIntent);	
		}else if(this.storeName.equalsIgnoreCase("androidMarket")){

			try {

				// If no installed app handles the market scheme, startActivity throws and the
				// catch opens the same listing in a browser.
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
				.setData(Uri.parse("market://details?id=fm.yala"));
				mActivity.startActivity(goToMarket);

			} catch(Exception e) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=fm.yala"));

				mActivity.startActivity(browserIntent);
			}

		}else if(this.storeName.equalsIgnoreCase("androidMarketTablet")){

			try {

				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
				.setData(Uri.parse("market://details?id=fm.yalatab"));
				mActivity.startActivity(goToMarket);

			} catch(Exception e) {

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=fm.yalatab"));

				mActivity.startActivity(browserIntent);
			}
		}


	}	

	/**
	 * A URL that is null or shorter than 10 characters counts as absent and defers to
	 * update(Context). Otherwise only the three app-scheme stores still try their scheme, with
	 * updateUrl as the fallback. Every other name, including unknown ones, opens updateUrl
	 * directly, e.g. "androidAmazon" with a 30-character URL opens that URL, not the fixed page.
	 */
	public void update(Context mActivity,String updateUrl){

		if(updateUrl==null||updateUrl.length()<10){
			// store don't sent updateUrl 
			update(mActivity);
		}else{
			// store  sent updateUrl , update using the same URL
			if(this.storeName.equalsIgnoreCase("androidSapps")){
				try{
					Intent intent = new Intent();

					String string_of_uri = "samsungapps://ProductDetail/fm.yala";
					intent.setData(Uri.parse(string_of_uri));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(intent);

				}catch(Exception e){
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
					mActivity.startActivity(browserIntent);						
				}
			}else if(this.storeName.equalsIgnoreCase("androidMarket")){

				try {

					Intent goToMarket = new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse("market://details?id=fm.yala"));
					mActivity.startActivity(goToMarket);

				} catch(Exception e) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));

					mActivity.startActivity(browserIntent);
				}

			}else if(this.storeName.equalsIgnoreCase("androidMarketTablet")){

				try {

					Intent goToMarket = new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse("market://details?id=fm.yalatab"));
					mActivity.startActivity(goToMarket);

				} catch(Exception e) {

					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));

					mActivity.startActivity(browserIntent);
				}
			}else{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
				mActivity.startActivity(browserIntent);	
			}

		}


	}	

	/**
	 * Gives three store names their own links, and every other name, including unknown ones, the
	 * phone market link; no intent is started.
	 */
	public String getApplictionUrl(){


		if(this.storeName.equalsIgnoreCase("androidSapps")){

			return "samsungapps://ProductDetail/fm.yala";

		}else if(this.storeName.equalsIgnoreCase("androidTunisiana")){

			return "http://apps.operator.example/applications/yala";

		}else if(this.storeName.equalsIgnoreCase("androidMarketTablet")){

			return "market://details?id=fm.yalatab";

		}else { // standard Android Store
			return "market://details?id=fm.yala";
		}



	}	






}
