package com.garrovik.api;

import android.net.Uri;

import java.util.Locale;

public class ApiUrls {
	/**
	 * Returns a {@link android.net.Uri.Builder} for the base of the API path - including the host, scheme, and version.
	 */
	public static Uri.Builder baseUri() {
		// Every API URL carries hl with the default locale, for example hl=en_US, ahead of any
		// later query parameters.
		Uri.Builder baseUri = new Uri.Builder()
			.scheme(System.getProperty("api.scheme", "https"))
			.encodedAuthority(System.getProperty("api.authority", "m.sportsapp.example"))
			.appendPath("api")
			.appendPath("v3")
			.appendQueryParameter("hl", Locale.getDefault().toString());
		return baseUri;
	}
}
