/*
 * Gathers login request fields from a User: email, password, an optional location, an access
 * token, the unit preference in server form, and client credentials that are set later. The token
 * is fixed at construction, and the other fields can be replaced through setters.
 */
package com.garrovik.data;

import com.google.gson.annotations.SerializedName;
import com.garrovik.prefs.StravaPreference;

import java.io.Serializable;

public class LoginData implements Serializable {

	private static final long serialVersionUID = 3784123198784569920L;
	private String measurementPreference;
	private String email;
	private String password;
	private LatLng location;
	private final String token;

	/**
	 * Sent under the key client_id; stays 0 until setClientCredentials is called.
	 */
	@SerializedName("client_id")
	private int clientId;

	private String clientSecret;

	public LoginData(User user) {
		this.email = user.getEmail();
		this.password = user.getPassword();
		// A location is built only when the user has one, so it stays null otherwise.
		if (user.getLocation() != null) {
			location = new LatLng();
			location.lat = user.getLocation().getLatitude();
			location.lng = user.getLocation().getLongitude();
		}
		token = user.getFbAccessToken();
		// Reads the stored unit preference once, here, so later preference changes do not reach
		// this object.
		measurementPreference = Athlete.serverFormatForUnitOfMeasure(
				StravaPreference.UNIT_OF_MEASURE.getValueAsString());
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public LatLng getLocation() {
		return location;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setClientCredentials(String secret, int id) {
		clientSecret = secret;
		clientId = id;
	}

	class LatLng implements Serializable {

		private static final long serialVersionUID = 5058917558883588872L;
		double lat;
		double lng;
	}
}
