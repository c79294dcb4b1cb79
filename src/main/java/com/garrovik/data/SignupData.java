/*
 * Holds the values a new account is created from, copied once from a User at construction:
 * LoginData's part from the same user, then the names, the gender as the code Gender maps the
 * shown text to, and the mail opt-out. Construction reads resources through
 * StravaPreference.getContext(), so that context must already be available.
 */
package com.garrovik.data;

import com.garrovik.prefs.StravaPreference;

/**
 * What a new account is made from: the login data plus the names, gender and mail choice that the
 * sign-up form set on the user.
 */
public class SignupData extends LoginData {

	private static final long serialVersionUID = -2716043528105529873L;
	private String firstname;
	private String lastname;
	private String sex;
	private boolean emailOptOut;

	public SignupData(User user) {
		super(user);
		firstname = user.getFirstname();
		lastname = user.getLastname();
		// The form holds the shown gender text; the server takes its code.
		sex = Gender.selectCodeByDisplayString(StravaPreference.getContext().getResources(), user.getGender());
		emailOptOut = user.getEmailOptOut();
	}
}
