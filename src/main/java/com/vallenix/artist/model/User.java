package com.vallenix.artist.model;

/**
 * A user account: the Facebook profile fields, or the login, password and credentials kept in
 * the USERS table.
 */
public class User {

	/**
	 * Facebook profile fields; of these, only name, birthday and gender have getters here.
	 */
	private String facebook_id, name, firstName, lastName, birthday, gender;
	/**
	 * The USERS table's fields; only login is read back through this class.
	 */
	private String login, password, credentials;

	public void setFacebook_id(String facebook_id) {
		this.facebook_id = facebook_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * @return the birthday as MM/dd/yyyy
	 */
	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}
}
