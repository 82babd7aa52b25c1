/*
 * onResume creates a LocationMaster and asks for location settings when location is off. Submit
 * checks every field, marking each bad one, and only then calls checkUser. checkUser needs a
 * current location, copies the fields, coordinates and any push registration id into userDetails,
 * and starts AuthCheckTask, which answers through isAuthSuccess. Subclasses change only
 * getUserDetails and isPasswordNeeded.
 */
package com.am.donor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.am.donor.R;
import com.am.donor.event.AuthResult;
import com.am.donor.location.LocationMaster;
import com.am.donor.model.UserDetails;
import com.am.donor.task.AuthCheckTask;
import com.google.android.gcm.GCMRegistrar;

/**
 * Sign-up form: names, email, phone, password, city and blood group. A valid form is checked with
 * AuthCheckTask (email or phone already used?), which calls isAuthSuccess; on success the details
 * go on to RegFinishActivity. MoreDetailActivity reuses this form for a social account.
 */
public class SignUpActivity extends Activity implements AuthResult {

	/**
	 * EditProfileActivity looks up the stored group's index in this same array, so the order has
	 * to stay in step with both spinners.
	 */
	static final String[] BLOOD_GROUPS = { "A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-" };

	LocationMaster locationMaster;
	EditText first_name, last_name, email, phone, password, city;
	Spinner blood_group;
	Button signup_submit;
	AlertDialog.Builder alertDialog;

	/**
	 * Made by getUserDetails in onCreate, filled in by checkUser, then passed to RegFinishActivity
	 * as "userdetails".
	 */
	UserDetails userDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_form_activity);

		first_name = (EditText) findViewById(R.id.first_name);
		last_name = (EditText) findViewById(R.id.last_name);
		email = (EditText) findViewById(R.id.email);
		phone = (EditText) findViewById(R.id.phone);
		password = (EditText) findViewById(R.id.password);
		city = (EditText) findViewById(R.id.city);
		blood_group = (Spinner) findViewById(R.id.blood_group);
		signup_submit = (Button) findViewById(R.id.signup_submit);

		// Must run before the setText calls below, which read the names and email from this
		// object.
		userDetails = getUserDetails();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, BLOOD_GROUPS);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		blood_group.setAdapter(adapter);

		// Empty for a new user; a social account brings its names and maybe its email.
		first_name.setText(userDetails.getFirstName());
		last_name.setText(userDetails.getLastName());
		email.setText(userDetails.getEmail());

		// With the field hidden, both the validation and the copy into userDetails skip the
		// password.
		if (!isPasswordNeeded()) {
			password.setVisibility(View.GONE);
		}

		signup_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isFormValid()) {
					checkUser();
				}
			}
		});
	}

	/**
	 * The details the form completes: a new user signing up with email and password.
	 */
	protected UserDetails getUserDetails() {
		UserDetails details = new UserDetails();
		details.setIsPhoneAuth("0");
		return details;
	}

	protected boolean isPasswordNeeded() {
		return true;
	}

	/**
	 * Every field is checked rather than stopping at the first problem, so all errors show at
	 * once; unlike EditProfileActivity, last name and city are required here.
	 */
	private boolean isFormValid() {
		boolean valid = true;

		if (first_name.getText().toString().trim().length() == 0) {
			first_name.setError("Enter your first name");
			valid = false;
		}
		if (last_name.getText().toString().trim().length() == 0) {
			last_name.setError("Enter your last name");
			valid = false;
		}
		if (!SignInActivity.isValidEmail(email.getText().toString().trim())) {
			email.setError("Invalid email id");
			valid = false;
		}
		if (!SignInActivity.isValidPhone(phone.getText().toString().trim())) {
			phone.setError("Invalid phone number");
			valid = false;
		}
		if (isPasswordNeeded() && password.getText().toString().trim().length() == 0) {
			password.setError("Enter a password");
			valid = false;
		}
		if (city.getText().toString().trim().length() == 0) {
			city.setError("Enter your city");
			valid = false;
		}
		return valid;
	}

	private void checkUser() {

		// locationMaster is created in onResume, which always runs before the user can tap submit.
		if (!locationMaster.CanGetLocation()) {
			showSettingsAlert();
			return;
		}

		Location location = locationMaster.getLocation();

		// Without a fix nothing is sent, and the user has to tap submit again.
		if (location == null) {
			Toast.makeText(SignUpActivity.this,
					"Unable to retrieve your location at this time.Try Again Later",
					Toast.LENGTH_SHORT).show();
			return;
		}

		userDetails.setLatitude(String.valueOf(location.getLatitude()));
		userDetails.setLongitude(String.valueOf(location.getLongitude()));

		userDetails.setFirstName(first_name.getText().toString().trim());
		userDetails.setLastName(last_name.getText().toString().trim());
		userDetails.setEmail(email.getText().toString().trim());
		userDetails.setPhone(phone.getText().toString().trim());
		if (isPasswordNeeded()) {
			// The password is stored untrimmed, though its emptiness check trims, so a password of
			// spaces alone is refused.
			userDetails.setPassword(password.getText().toString());
		}
		userDetails.setCity(city.getText().toString().trim());
		userDetails.setBloodGroup(blood_group.getSelectedItem().toString());

		// An empty id means the device has no push registration yet, so the token stays unset.
		String regId = GCMRegistrar.getRegistrationId(SignUpActivity.this);

		if (regId != null && regId.length() > 0) {
			userDetails.setGcmAndroidToken(regId);
		}

		// The thread pool executor lets this task run alongside other AsyncTasks, not queued
		// behind them.
		new AuthCheckTask(SignUpActivity.this, userDetails)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void isAuthSuccess(boolean isAuthenticated, String message) {

		if (isAuthenticated) {

			Intent nextScreen = new Intent(SignUpActivity.this, RegFinishActivity.class);
			nextScreen.putExtra("userdetails", userDetails);
			startActivity(nextScreen);
			overridePendingTransition(R.anim.right_to_left, R.anim.stable);
			// Finishing means back from the next screen does not come back to this form.
			finish();

		} else {

			Toast.makeText(SignUpActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Created again on every resume, so returning from the Settings screen checks location
		// once more.
		locationMaster = new LocationMaster(this);
		if (!locationMaster.CanGetLocation()) {

			showSettingsAlert();
		}
	}

	public void showSettingsAlert() {
		if (alertDialog != null) {
			alertDialog = null;
		}
		alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle("Location settings");
		// Not cancelable, so only the two buttons close the dialog.
		alertDialog.setCancelable(false);

		alertDialog
				.setMessage("Unable to retrieve location. Please enable location services using Settings.");

		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// After the user leaves Settings, onResume runs and checks location again.
						startActivity(intent);
					}
				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog.show();
	}
}
