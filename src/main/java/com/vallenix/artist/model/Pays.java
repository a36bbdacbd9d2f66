/*
 * Represents a country with an id, name, slug and three flag image URLs, and can travel between
 * Android components as a Parcelable. Only id, name and slug cross the Parcel. writeToParcel and
 * the private constructor must keep the same field order, and the flag URLs come back null after a
 * round trip.
 */
package com.vallenix.artist.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class Pays implements Parcelable, Comparator<Pays> 
{
	private String paysId 		= null;
	private String slugantName 	= null;
	private String paysName    	= null;

	private String flagThumb,flagMedium,flagSmall;


	public Pays(){}

	public void setPaysId(String paysId) {
		this.paysId = paysId;
	}
	public String getPaysId() {
		return paysId;
	}
	public void setSlugantName(String slugantName) {
		this.slugantName = slugantName;
	}
	public String getSlugantName() {
		return slugantName;
	}
	public void setPaysName(String paysName) {
		this.paysName = paysName;
	}
	public String getPaysName() {
		return paysName;
	}

	/**
	 * Reads in the order writeToParcel writes: id, name, slug. Swapping the order on either side
	 * would put values in the wrong fields.
	 */
	private Pays(Parcel in) {
		paysId = in.readString();
		paysName = in.readString();
		slugantName = in.readString();
	}

	public String getFlagThumb() {
		return flagThumb;
	}
	public String getFlagMedium() {
		return flagMedium;
	}
	public String getFlagSmall() {
		return flagSmall;
	}

	public void setFlagThumb(String flagThumb) {
		this.flagThumb = flagThumb;
	}

	public void setFlagMedium(String flagMedium) {
		this.flagMedium = flagMedium;
	}

	public void setFlagSmall(String flagSmall) {
		this.flagSmall = flagSmall;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.paysId);
		dest.writeString(this.paysName);
		dest.writeString(this.slugantName);
	}

	/**
	 * Android uses this static field to rebuild instances from a Parcel and to make typed arrays.
	 */
	public static final Parcelable.Creator<Pays> CREATOR = new  Parcelable.Creator<Pays>() {
		@Override
		public Pays createFromParcel(Parcel in) {
			return new Pays(in);
		}

		@Override
		public Pays[] newArray(int size) {

			return new Pays[size];
		}
	};

	public int compareTo(Pays another) {
		return this.getPaysName().compareTo(another.getPaysName());
	}
	/**
	 * Orders by country name with String.compareTo, which is case-sensitive; a null name throws
	 * NullPointerException.
	 */
	@Override
	public int compare(Pays object1, Pays object2) {
		return object1.getPaysName().compareTo(object2.getPaysName());
	}
}
