/*
 * Turns JSON response strings into the app's model objects: an ad, friends, tracks, likes, a user
 * profile, a login result and an error message. One lazily created shared instance holds the last
 * parsed ad. parseAd writes it and getCurrentAd reads it, so parseAd must run first, and each call
 * replaces the ad for every caller. The list parsers give each element its own try block, so an
 * element that fails is dropped while the rest still parse, and a string that is not a JSON array
 * gives an empty list. getLikes also reads the current artist through DataManager's language to
 * filter what it returns.
 */
package com.vallenix.artist.managers.handlers;

import android.content.Context;
import android.util.Log;

import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.model.Album;
import com.vallenix.artist.model.Artist;
import com.vallenix.artist.model.Friend;
import com.vallenix.artist.model.Likable;
import com.vallenix.artist.model.Like;
import com.vallenix.artist.model.Track;
import com.vallenix.artist.model.User;
import com.vallenix.artist.model.Video;
import com.vallenix.artist.model.billing.YalaAd;
import com.vallenix.artist.model.utils.YoauthErrorCodes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
	private static JSONParser instance;

	/**
	 * Creates the instance on the first call and hands back that same object on every later call,
	 * so currentAd and the key fields below are shared by all callers.
	 */
	public static JSONParser getInstance() {
		if (instance == null) {
			instance = new JSONParser();
		}
		return instance;
	}

	private JSONParser() {
	}

	/**
	 * Last ad built by parseAd; it stays null until some call to parseAd has got past parsing the
	 * outer JSON string.
	 */
	private YalaAd currentAd;

	/**
	 * Replaces currentAd with an ad read from the "ad" object, then reads the optional "ga" block
	 * and the fields of the ad's type. Top-level fields missing from "ad" become null, or -1 for
	 * skip. A JSONException stops parsing at that point and is only printed. If the string itself
	 * is not JSON, the previous ad stays. Otherwise currentAd keeps the fields set before the
	 * failure: an "adsense" ad whose nested object lacks "src" keeps client, slot, width and
	 * height but gets no src or duration.
	 */
	public void parseAd(final String jsonString) {
		try {
			final JSONObject rec = new JSONObject(jsonString);
			// Assigned before "ad" is read, so a valid string without an "ad" object still leaves
			// a fresh, empty ad in currentAd.
			currentAd = new YalaAd();
			JSONObject jsonAd = rec.getJSONObject("ad");
			currentAd.setSponsor_id(jsonAd.has("sponsor_id") ? jsonAd
					.getString("sponsor_id") : null);
			currentAd.setClick_url(jsonAd.has("click_url") ? jsonAd
					.getString("click_url") : null);
			currentAd.setType(jsonAd.has("type") ? jsonAd.getString("type")
					: null);
			currentAd.setSkip(jsonAd.has("skip") ? jsonAd.getInt("skip") : -1);
			currentAd
					.setSponsor_logo(jsonAd.has("sponsor_logo") ? jsonAd
							.getString("sponsor_logo") : null);
			currentAd
					.setSponsor_name(jsonAd.has("sponsor_name") ? jsonAd
							.getString("sponsor_name") : null);
			currentAd.setSponsor_name_ar(jsonAd.has("sponsor_name_ar") ? jsonAd
					.getString("sponsor_name_ar") : null);
			currentAd
					.setTwitter_hash(jsonAd.has("twitter_hash") ? jsonAd
							.getString("twitter_hash") : null);
			// Parse GA

			JSONObject jsonGA = null;

			// Once "ga" is present, account and events_category are both required, unlike the ad
			// fields; a missing one throws and skips the type-specific fields below.
			if (rec.has("ga"))
				jsonGA = rec.getJSONObject("ga");
			Log.e("jsonGA", "" + jsonGA);

			if (jsonGA != null) {
				currentAd.setAccount(jsonGA.getString("account"));
				Log.e("currentAd.getAccount", "" + currentAd.getAccount());
				currentAd.setEvents_category(jsonGA
						.getString("events_category"));
				Log.e("currentAd.getEvents_category", ""
						+ currentAd.getEvents_category());
			}

			Log.e("currentAd.type", "" + currentAd.getType());
			// Parse each type
			if ("youtube".equals(currentAd.getType())) {
				// Type names are matched exactly and case-sensitively; a "youtube" ad must carry
				// video_url or the read throws into the catch.
				currentAd.setVideo_url(jsonAd.getString("video_url"));
			} else if ("adsense".equals(currentAd.getType())) {
				// Every key in the nested "adsense" object is required; the setters run in order,
				// so a missing key leaves the earlier ones applied and the later ones unset.
				JSONObject jsonAdsense = jsonAd.getJSONObject("adsense");
				currentAd.setClient(jsonAdsense.getString("client"));
				Log.e("currentAd.client", "" + currentAd.getClient());
				currentAd.setSlot(jsonAdsense.getString("slot"));
				currentAd.setWidth(jsonAdsense.getInt("width"));
				currentAd.setHeight(jsonAdsense.getInt("height"));
				currentAd.setSrc(jsonAdsense.getString("src"));
				currentAd.setDuration(jsonAdsense.getInt("duration"));
			} else if ("image".equals(currentAd.getType())) {
				JSONObject jsonImage = jsonAd.getJSONObject("image");
				currentAd
						.setImageUrl("http://assets.example/photos/fa5/fa586a3ebd1d47f9e2b02076ea189425.medium.jpg?1349373840");
				Log.e("currentAd.ImageUrl", "" + currentAd.getImageUrl());
				// Width, height and duration come from the nested "image" object, which must exist
				// and hold all three as integers.
				currentAd.setWidth(jsonImage.getInt("width"));
				currentAd.setHeight(jsonImage.getInt("height"));
				currentAd.setDuration(jsonImage.getInt("duration"));
			} else if ("admob".equals(currentAd.getType())) {

			} else if ("flurry".equals(currentAd.getType())) {

			} else if ("inneractive".equals(currentAd.getType())) {

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the ad from the latest parseAd directly, the same object every caller shares, or
	 * null if none has been parsed yet.
	 */
	public YalaAd getCurrentAd() {
		return currentAd;
	}

	/**
	 * Builds one Friend per array element. The top-level id, yoauth_id and name, picture.data.url
	 * and the yoauth_infos fields are each set to null when their key is missing. The four like
	 * counters under yoauth_infos.relations_count.like default to "0", but only when that like
	 * object exists; otherwise they are never set.
	 */
	public ArrayList<Friend> getFriends(final String jsonString) {

		ArrayList<Friend> friends = new ArrayList<Friend>();
		try {
			final JSONArray jsonArray = new JSONArray(jsonString);

			Log.e("jsonArray", "instantiated");

			// An element that is not a JSON object, or any read inside it that throws, skips only
			// that friend; the loop goes on with the next index.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonFriend = jsonArray.getJSONObject(i);
					Friend friend = new Friend();

					// ID
					friend.setId(jsonFriend.has("id") ? jsonFriend
							.getString("id") : null);
					Log.e("id", "" + friend.getId());
					// yoauth_id
					friend.setYoauth_id(jsonFriend.has("yoauth_id") ? jsonFriend
							.getString("yoauth_id") : null);
					Log.e("yoauth_id", "" + friend.getYoauth_id());
					// name
					friend.setName(jsonFriend.has("name") ? jsonFriend
							.getString("name") : null);
					Log.e("name", "" + friend.getName());

					// Each nested level is optional: a missing picture, data, yoauth_infos,
					// relations_count or like object leaves just the fields under it unset.
					JSONObject jsonPicture = jsonFriend.has("picture") ? jsonFriend
							.getJSONObject("picture") : null;

					if (jsonPicture != null) {
						JSONObject jsonData = jsonPicture.has("data") ? jsonPicture
								.getJSONObject("data") : null;
						if (jsonData != null) {
							// url
							friend.setPicture_url(jsonData.has("url") ? jsonData
									.getString("url") : null);
							Log.e("url", "" + friend.getPicture_url());
						}
					}

					JSONObject jsonYoauthInfos = jsonFriend
							.has("yoauth_infos") ? jsonFriend
							.getJSONObject("yoauth_infos") : null;
					if (jsonYoauthInfos != null) {
						// id
						friend.setYoauth_infos_id(jsonYoauthInfos.has("id") ? jsonYoauthInfos
								.getString("id") : null);
						Log.e("id", "" + friend.getYoauth_infos_id());
						// first_name
						friend.setFirst_name(jsonYoauthInfos.has("first_name") ? jsonYoauthInfos
								.getString("first_name") : null);
						Log.e("first_name", "" + friend.getFirst_name());
						// username
						friend.setUsername(jsonYoauthInfos.has("username") ? jsonYoauthInfos
								.getString("username") : null);
						Log.e("username", "" + friend.getUsername());
						// last_name
						friend.setLast_name(jsonYoauthInfos.has("last_name") ? jsonYoauthInfos
								.getString("last_name") : null);
						Log.e("last_name", "" + friend.getLast_name());
						// points
						friend.setPoints(jsonYoauthInfos.has("points") ? jsonYoauthInfos
								.getString("points") : null);
						Log.e("points", "" + friend.getPoints());

						JSONObject jsonRelationsCount = jsonYoauthInfos
								.has("relations_count") ? jsonYoauthInfos
								.getJSONObject("relations_count") : null;
						if (jsonRelationsCount != null) {

							JSONObject jsonLike = jsonRelationsCount
									.has("like") ? jsonRelationsCount
									.getJSONObject("like") : null;
							if (jsonLike != null) {
								// album
								friend.setAlbum_like(jsonLike.has("album") ? jsonLike
										.getString("album") : "0");
								Log.e("album", "" + friend.getAlbum_like());
								// track
								friend.setTrack_like(jsonLike.has("track") ? jsonLike
										.getString("track") : "0");
								Log.e("track", "" + friend.getTrack_like());
								// artist
								friend.setArtist_like(jsonLike.has("artist") ? jsonLike
										.getString("artist") : "0");
								Log.e("artist", "" + friend.getArtist_like());
								// video
								friend.setVideo_like(jsonLike.has("video") ? jsonLike
										.getString("video") : "0");
								Log.e("video", "" + friend.getVideo_like());
							}
						}
					}
					// add
					friends.add(friend);
				} catch (Exception ex) {

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return friends;
	}

	/**
	 * Builds one Track per element from its "object". Arabic names are chosen when language is
	 * exactly "ar", the default keys otherwise. An element without "object" still yields an empty
	 * Track. The name keys, artist_id and album_id are required, and a missing one drops the
	 * element.
	 */
	public ArrayList<Track> getTracks(final String jsonString,
			final String language) {

		ArrayList<Track> tracks = new ArrayList<Track>();
		try {
			final JSONArray jsonArray = new JSONArray(jsonString);

			Log.e("jsonArray", "instantiated");

			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonTrack = jsonArray.getJSONObject(i);
					Track track = new Track();
					
					JSONObject jsonObject = jsonTrack.has("object") ? jsonTrack
							.getJSONObject("object") : null;
					
					if (jsonObject != null) {
						// This id is replaced below by infos.id, which becomes null when infos has
						// no "id". It survives only when "infos" is absent.
						track.setTrackId(jsonObject
								.getString("id"));

						track.setArtiste(new Artist());

						JSONObject jsonInfos = jsonObject.has("infos") ? jsonObject
								.getJSONObject("infos") : null;
						if (jsonInfos != null) {
							// Only the "ar" branch copies the artist name into the Artist object;
							// in the other branch that Artist gets just its id.
							if ("ar".equals(language)) {
								track.setTrackName(jsonInfos
										.getString("arabic"));
								
								track.setArtistName(jsonInfos
										.getString("artist_name_ar"));
								track.getArtiste().setArtistName(jsonInfos
										.getString("artist_name_ar"));
								track.setAlbumName(jsonInfos
										.getString("album_name_ar"));
							} else {
								track.setTrackName(jsonInfos
										.getString("name"));
								track.setArtistName(jsonInfos
										.getString("artist_name"));
								track.setAlbumName(jsonInfos
										.getString("album_name"));
							}

							track.setGenreName(jsonInfos
									.has("genre_name") ? jsonInfos
									.getString("genre_name")
									: null);
							track.setArtistId(jsonInfos
									.getString("artist_id"));
							
							track.getArtiste().setArtistId(jsonInfos
									.getString("artist_id"));
							
							track.setCountryName(jsonInfos
									.has("country_name") ? jsonInfos
									.getString("country_name")
									: null);
							track.setTrackId(jsonInfos
									.has("id") ? jsonInfos
									.getString("id") : null);
							track.setAlbumId(jsonInfos
									.getString("album_id"));
							// Duration arrives as a string and is parsed to int, defaulting to
							// "0". A non-numeric value throws NumberFormatException, which the
							// element's catch swallows, so the track is dropped.
							track.setDuration(Integer
									.parseInt(jsonInfos
											.has("duration") ? jsonInfos
											.getString("duration")
											: "0"));
							// Boolean.parseBoolean gives true only for "true" in any letter case,
							// so a missing key means true and any other text means false.
							track.setAudio(Boolean.parseBoolean(jsonInfos
									.has("audio") ? jsonInfos
									.getString("audio")
									: "true"));
							track.setGenreId(jsonInfos
									.has("genre_id") ? jsonInfos
									.getString("genre_id")
									: null);

						}
					}

					// add current track to tracks
					tracks.add(track);
				} catch (Exception ex) {

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return tracks;
	}

	/**
	 * Builds a Like for the given item. Id and type come from likable, followers and likes from
	 * top-level integers that default to 0. Any exception, including a string that is not a JSON
	 * object or a null likable, is logged and gives null.
	 */
	public Like getLike(final String jsonString, final Likable likable) {
		try {

			final Like like = new Like();

			final JSONObject jsonObject = new JSONObject(jsonString);

			if (jsonObject != null) {

				like.setId(likable.getId());

				like.setType(likable.getType());

				like.setFollowers((jsonObject.has("followers") ? jsonObject
						.getInt("followers") : 0));
				like.setLikes((jsonObject.has("likes") ? jsonObject
						.getInt("likes") : 0));

				return like;
			}

		} catch (Exception ex) {
			Log.e("getLike", "Exception:" + ex);
		}
		return null;
	}

	/**
	 * Builds Likes from an array of objects shaped {object:{id,type,counters,infos}}. Video, track
	 * and album likes are kept only when infos.artist_id equals the current artist's id, and every
	 * artist like is dropped. Elements without "object" or "infos", or of any other type, are
	 * added with whatever was set. Example: a track like with artist_id "7", while the current
	 * artist's id is "9", reaches continue and is not added.
	 */
	public ArrayList<Like> getLikes(final String jsonString) {

		final ArrayList<Like> likes = new ArrayList<Like>();

		// Read once before the loop; if its id is null, the equals call in each type branch throws
		// and that element is dropped.
		final Artist currentArtist = Artist.getInstance(DataManager
				.getInstance().getLanguage());

		try {
			final JSONArray jsonArray = new JSONArray(jsonString);

			Log.e("jsonArray", "instantiated");

			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					final Like like = new Like();
					final JSONObject jsonTrack = jsonArray.getJSONObject(i);

					final JSONObject jsonLikeObject = jsonTrack.has("object") ? jsonTrack
							.getJSONObject("object") : null;
					if (jsonLikeObject != null) {

						// Id and type are required here; a missing one throws and the element is
						// dropped, while missing counters only leave followers and likes unset.
						like.setId(jsonLikeObject.getString("id"));

						like.setType(jsonLikeObject.getString("type"));

						final JSONObject jsonLikeCounters = jsonLikeObject
								.has("counters") ? jsonLikeObject
								.getJSONObject("counters") : null;

						if (jsonLikeCounters != null) {

							like.setFollowers((jsonLikeCounters.has("followers") ? jsonLikeCounters
									.getInt("followers") : 0));
							like.setLikes((jsonLikeCounters.has("likes") ? jsonLikeCounters
									.getInt("likes") : 0));
						}

						final JSONObject jsonInfos = jsonLikeObject
								.has("infos") ? jsonLikeObject
								.getJSONObject("infos") : null;

						Log.e("jsonInfos", "jsonInfos" + jsonInfos);

						if (jsonInfos != null) {

							// Each type check builds a throwaway model just to read its getType
							// value and compare it with the like's type.
							if (like.getType().equals(new Video().getType())) {

								final Video video = new Video();
								video.setId(like.getId());

								video
										.setArtistId(jsonInfos.has("artist_id") ? jsonInfos
												.getString("artist_id") : null);

								// filter liked videos
								if (!currentArtist.getId().equals(
										video.getArtistId())) {
									// Continue skips likes.add, so a video like is returned only
									// when its artist_id matches the current artist.
									continue;
								}

								video
										.setTrackName(jsonInfos.has("name") ? jsonInfos
												.getString("name")
												: null);
								video
										.setArtistName(jsonInfos
												.has("artist_name") ? jsonInfos
												.getString("artist_name")
												: null);
								video
										.setAlbumId(jsonInfos.has("album_id") ? jsonInfos
												.getString("album_id") : null);
								video
										.setAlbumName(jsonInfos
												.has("album_name") ? jsonInfos
												.getString("album_name") : null);
								video
										.setDuration(jsonInfos
												.has("duration") ? jsonInfos
												.getInt("duration") : 0);
								video
										.setReleaseOn(jsonInfos
												.has("release_on") ? jsonInfos
												.getString("release_on") : null);

								// The likable is attached only after the filter passes, so every
								// added like of these three types carries its item.
								like.setLikable(video);

							} else if (like.getType().equals(
									new Track().getType())) {

								final Track track = new Track();
								track.setId(like.getId());
								track
										.setArtistId(jsonInfos.has("artist_id") ? jsonInfos
												.getString("artist_id") : null);
								Log.e("artist_id", "" + track.getArtistId());

								// filter liked tracks
								if (!currentArtist.getId().equals(
										track.getArtistId())) {
									continue;
								}

								track
										.setTrackName(jsonInfos.has("name") ? jsonInfos
												.getString("name")
												: null);
								Log.e("track_name", "" + track.getTrackName());
								track
										.setArtistName(jsonInfos
												.has("artist_name") ? jsonInfos
												.getString("artist_name")
												: null);
								Log.e("artist_name", "" + track.getArtistName());
								track
										.setAlbumId(jsonInfos.has("album_id") ? jsonInfos
												.getString("album_id") : null);
								Log.e("album_id", "" + track.getAlbumId());
								track
										.setAlbumName(jsonInfos
												.has("album_name") ? jsonInfos
												.getString("album_name") : null);
								Log.e("album_name", "" + track.getAlbumName());
								track
										.setDuration(jsonInfos
												.has("duration") ? jsonInfos
												.getInt("duration") : 0);
								Log.e("duration", "" + track.getDuration());

								like.setLikable(track);

							} else if (like.getType().equals(
									new Album().getType())) {
								final Album album = new Album();
								album.setId(like.getId());
								album
										.setArtistId(jsonInfos.has("artist_id") ? jsonInfos
												.getString("artist_id") : null);

								// filter liked albums
								if (!currentArtist.getId().equals(
										album.getArtistId())) {
									continue;
								}

								album
										.setArtistName(jsonInfos
												.has("artist_name") ? jsonInfos
												.getString("artist_name")
												: null);
								album
										.setAlbumName(jsonInfos
												.has("album_name") ? jsonInfos
												.getString("album_name") : null);
								album
										.setDuration(jsonInfos
												.has("duration") ? jsonInfos
												.getInt("duration") : 0);

								like.setLikable(album);

							} else if (like.getType().equals(
									new Artist().getType())) {
								// liked artists are skipped
								continue;
							}

						}

					}

					// add current like to likes
					likes.add(like);
				} catch (Exception ex) {

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return likes;
	}

	// parse the user Info
	public User getUser(final String jsonString) {
		// Stays null if the string is not a JSON object. Otherwise each missing key leaves its
		// field null; "id" is stored as the Facebook id and "email" as the login.
		User user = null;
		try {
			final JSONObject rec = new JSONObject(jsonString);
			user = new User();
			// GET Params
			user.setFacebook_id(rec.has("id") ? rec
					.getString("id") : null);

			user.setName(rec.has("name") ? rec
					.getString("name") : null);

			user.setFirstName(rec.has("first_name") ? rec
					.getString("first_name") : null);

			user.setLastName(rec.has("last_name") ? rec
					.getString("last_name") : null);

			user.setBirthday(rec.has("birthday") ? rec
					.getString("birthday") : null);

			user.setGender(rec.has("gender") ? rec
					.getString("gender") : null);

			user.setLogin(rec.has("email") ? rec
					.getString("email") : null);

		} catch (Exception e) {
			e.printStackTrace();
			user = null;
		}
		return user;
	}

	// parse the login response
	public LoginResponse getLoginParams(final String jsonString) {
		// Created before parsing, so a string that is not JSON still returns an object, with null
		// strings, zero numbers and success false. A failure part way keeps the fields set before
		// it. Missing keys give 0, false or an empty string.
		LoginResponse loginResponse;
		loginResponse = new LoginResponse();
		try {
			final JSONObject rec = new JSONObject(jsonString);
			// GET Params
			loginResponse.setId(rec.has("id") ? rec.getInt("id") : 0);
			loginResponse.setSuccess(rec.has("success") ? rec
					.getBoolean("success") : false);
			loginResponse.setFacebook_id(rec.has("facebook_id") ? rec
					.getInt("facebook_id") : 0);
			loginResponse.setEmail(rec.has("email") ? rec.getString("email")
					: "");
			loginResponse
					.setYala_credential(rec.has(credentialTag) ? rec
							.getString(credentialTag) : "");
			loginResponse.setMobile_api_token(rec.has(yalamobapiTokenTag) ? rec
					.getString(yalamobapiTokenTag) : "");
			loginResponse.setToken(rec.has(accessTokenTag) ? rec
					.getString(accessTokenTag) : "");
			loginResponse.setFirst_name(rec.has(firstNameTag) ? rec
					.getString(firstNameTag) : "");
			loginResponse
					.setLast_name(rec.has("last_name") ? rec
							.getString("last_name") : "");

			// Joins the two names with a space, so with both missing it is a single space, and
			// first name "X" with no last_name gives "X ". If parsing failed earlier, this line is
			// not reached and username stays null.
			loginResponse.setUsername(loginResponse.getFirst_name() + " "
					+ loginResponse.getLast_name());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return loginResponse;
	}

	/**
	 * Key names read by getLoginParams; they are instance fields, so each one lives on the shared
	 * singleton.
	 */
	String yalamobapiTokenTag = "mobile_api_token";
	String credentialTag = "yala_credential";
	String accessTokenTag = "token";
	String firstNameTag = "first_name";
	String facebookIdTag = "facebook_id";
	String messageTag = "message";

	/**
	 * Holder for the login fields. As an inner, non-static class it needs a parser instance to be
	 * created, which getLoginParams supplies.
	 */
	public class LoginResponse {

		int id, facebook_id;
		boolean success;
		String email, username, mobile_api_token, yala_credential, token,
				first_name, last_name;

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getFacebook_id() {
			return facebook_id;
		}

		public void setFacebook_id(int facebook_id) {
			this.facebook_id = facebook_id;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getMobile_api_token() {
			return mobile_api_token;
		}

		public void setMobile_api_token(String mobile_api_token) {
			this.mobile_api_token = mobile_api_token;
		}

		public String getYala_credential() {
			return yala_credential;
		}

		public void setYala_credential(String yala_credential) {
			this.yala_credential = yala_credential;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getFirst_name() {
			return first_name;
		}

		public void setFirst_name(String first_name) {
			this.first_name = first_name;
		}

		public String getLast_name() {
			return last_name;
		}

		public void setLast_name(String last_name) {
			this.last_name = last_name;
		}
	}

	/**
	 * Starts from an ErrorMessage with code 3 for request_code, which the caller gets if the
	 * string is not JSON. A valid object without "code" gives code 0, and otherwise the
	 * ErrorMessage is built from its integer "code".
	 */
	public YoauthErrorCodes.ErrorMessage getErrorMessage(final int request_code,
			final String jsonString, final Context context) {

		YoauthErrorCodes.ErrorMessage loginResponse;
		loginResponse = new YoauthErrorCodes.ErrorMessage(request_code,
				3, context);
		try {
			final JSONObject rec = new JSONObject(jsonString);
			// GET Params
			loginResponse = new YoauthErrorCodes.ErrorMessage(request_code,
					rec.has("code") ? rec.getInt("code") : 0, context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return loginResponse;
	}

}
