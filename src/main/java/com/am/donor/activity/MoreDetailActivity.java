/*
 * Reuses SignUpActivity's form, checks and flow, changing only its two hooks: the details come
 * from the intent instead of a new object, and the password field is hidden, so it is neither
 * checked nor sent.
 */
package com.am.donor.activity;

import com.am.donor.model.UserDetails;

/**
 * The sign-up form for a social account the server does not know yet. MainActivity and
 * SignInActivity pass the account's details as "userdetails" (names, email when the account
 * shares it, social token and type, picture, isPhoneAuth "2"); the user adds the rest. A social
 * account signs in without a password, so that field is hidden.
 */
public class MoreDetailActivity extends SignUpActivity {

	@Override
	protected UserDetails getUserDetails() {
		// SignUpActivity.onCreate reads the names and email from this object at once, so the extra
		// has to be in the intent.
		return (UserDetails) getIntent().getSerializableExtra("userdetails");
	}

	@Override
	protected boolean isPasswordNeeded() {
		return false;
	}
}
