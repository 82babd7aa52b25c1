/*
 * Displays one user's name, blood group and one proof picture, then lets the viewer mark that user
 * verified. onCreate reads the UserDetails and the flag from the launching Intent, so both extras
 * must be set before the activity starts. The flag picks the title, which proof URL is loaded and
 * what VerifiedTask is told to verify. The Up button only closes the screen.
 */
package com.am.donor.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.am.donor.R;
import com.am.donor.model.UserDetails;
import com.am.donor.task.VerifiedTask;
import com.squareup.picasso.Picasso;

/**
 * Shows a user waiting for verification with the blood proof or the id proof image
 * ("isBloodVerification"), and verifies them through VerifiedTask, which finishes this screen.
 */
public class VerificationActivity extends AppCompatActivity {

	TextView user_name, blood_group;
	ImageView proof_image;
	Button verify_btn;
	UserDetails usrDetails;
	boolean isBloodVerification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification_activity);

		// The extra must hold a UserDetails; when it is absent this is null and the name lines
		// below throw.
		usrDetails = (UserDetails) getIntent().getSerializableExtra("userdetails");
		// A missing flag reads as false, so the id proof and the "Info Verification" title are
		// used.
		isBloodVerification = getIntent().getBooleanExtra("isBloodVerification", false);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(isBloodVerification ? "Blood Verification" : "Info Verification");

		user_name = (TextView) findViewById(R.id.verify_user_name);
		blood_group = (TextView) findViewById(R.id.verify_blood_group);
		proof_image = (ImageView) findViewById(R.id.verify_proof_image);
		verify_btn = (Button) findViewById(R.id.verify_btn);

		user_name.setText(usrDetails.getFirstName() + " " + usrDetails.getLastName());
		blood_group.setText(usrDetails.getBloodGroup());

		String url = isBloodVerification ? usrDetails.getBloodProofUrl() : usrDetails.getIdProofUrl();
		// A null or blank URL makes no request and leaves the image view as the layout defines it.
		if (url != null && url.trim().length() > 0) {
			Picasso.with(this).load(url).placeholder(R.drawable.default_image)
					.error(R.drawable.default_image).into(proof_image);
		}

		verify_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts its own task, carrying the user's id and the same flag that
				// chose the proof.
				new VerifiedTask(VerificationActivity.this, usrDetails.getUser_id(), isBloodVerification).execute();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks the Up press as handled; every other item goes to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
