package com.vallenix.artist.model.billing;

/**
 * The one description of this build: its keys, its store, and the expiry details a config may
 * give. The keys' values are not in the code and stay blank.
 */
public class Build {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static Build instance = null;

	/**
	 * No setter exists for these keys, so each getter returns what these initialisers hold.
	 */
	private String a1 = "", a2 = "", a12 = "", a13 = "", a14 = "";

	/**
	 * The default store; no setter replaces it.
	 */
	private Store store = new Store(Store.AndroidMarket);

	private String nextVersionLink;
	private String expirationMessage;
	private boolean valid = true;

	/**
	 * Synchronized so that threads racing on first use share one instance.
	 */
	public static synchronized Build getInstance() {
		if (instance == null) {
			instance = new Build();
		}
		return instance;
	}

	/**
	 * @return the catalogue API user
	 */
	public String getA1() {
		return a1;
	}

	/**
	 * @return the catalogue API password
	 */
	public String getA2() {
		return a2;
	}

	/**
	 * @return the built-in sign-in app id
	 */
	public String getA12() {
		return a12;
	}

	/**
	 * @return the built-in sign-in app secret
	 */
	public String getA13() {
		return a13;
	}

	/**
	 * @return the interstitial ad unit id
	 */
	public String getA14() {
		return a14;
	}

	public Store getStore() {
		return store;
	}

	public void setNextVersionLink(String nextVersionLink) {
		this.nextVersionLink = nextVersionLink;
	}

	public void setExpirationMessage(String expirationMessage) {
		this.expirationMessage = expirationMessage;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
