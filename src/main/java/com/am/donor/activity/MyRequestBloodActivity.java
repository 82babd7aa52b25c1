/*
 * Shows one blood request passed in as the "userdetails" extra: the requester's name, contact
 * details, blood group, patient, hospital and description, plus the donors attached to the
 * request. With no donors the request is marked Pending and the donor section is hidden; otherwise
 * tapping a donor row opens DonorDetailActivity. The up button finishes the activity.
 */
package com.am.donor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.am.donor.R;
import com.am.donor.adapter.DonorAdapter;
import com.am.donor.model.UserDetails;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyRequestBloodActivity extends AppCompatActivity{

	SharedPreferences sharedpreferences;

	UserDetails usrDetails;

	DonorAdapter userAdapter;

	ImageButton contactBtn, message, email_id;

	TextView displayName, displayName1, contactNo, emailId, bloodtext,
			patient_details, bloodtype, hospital_loc, bloodGroup,
			description_text, description, bloodgrptext, request_status;

	ImageView imagedefault;

	ListView donor_list;

	LinearLayout donor_details;

	ArrayList<UserDetails> list = null;

	/**
	 * Static, so it holds the action bar of the most recently created instance.
	 */
	public static ActionBar ab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_request_details);

		ab = getSupportActionBar();
		
		ab.setDisplayHomeAsUpEnabled(true);

		sharedpreferences = getSharedPreferences("Donor_pref",
				Context.MODE_PRIVATE);
		bloodGroup = (TextView) findViewById(R.id.bloodGroup);
		description_text = (TextView) findViewById(R.id.description_text);
		bloodtext = (TextView) findViewById(R.id.bloodtext);

		request_status = (TextView) findViewById(R.id.request_status);

		donor_details = (LinearLayout) findViewById(R.id.donor_details);

		displayName = (TextView) findViewById(R.id.displayName);

		displayName1 = (TextView) findViewById(R.id.displayName1);
		contactNo = (TextView) findViewById(R.id.contactNo);
		contactBtn = (ImageButton) findViewById(R.id.contactBtn);
		emailId = (TextView) findViewById(R.id.emailId);
		message = (ImageButton) findViewById(R.id.message);
		email_id = (ImageButton) findViewById(R.id.email_id);
		imagedefault = (ImageView) findViewById(R.id.imagedefault);
		patient_details = (TextView) findViewById(R.id.patient_details);
		bloodtype = (TextView) findViewById(R.id.bloodtype);
		hospital_loc = (TextView) findViewById(R.id.hospital_loc);
		description = (TextView) findViewById(R.id.description);
		bloodgrptext = (TextView) findViewById(R.id.bloodgrptext);
		donor_list = (ListView) findViewById(R.id.donor_list);

		// The extra must be present, because every getter below is called on it without a null
		// check.
		usrDetails = (UserDetails) getIntent().getSerializableExtra(
				"userdetails");

		ab.setTitle("Blood Request Details");

		list = usrDetails.getDonorUser();

		// A null donor list and an empty one both take the Pending branch, which leaves the list
		// without an adapter.
		if (list != null && list.size() > 0) {

			userAdapter = new DonorAdapter(MyRequestBloodActivity.this, list,
					true);
			donor_list.setAdapter(userAdapter);
			
		} else {

			request_status.setText("Pending");
			request_status.setTextColor(Color.parseColor("#FF0000"));
			donor_details.setVisibility(View.GONE);
		}

		donor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {

				// Rows are the UserDetails items the adapter holds; the chosen donor is passed on
				// together with the isdonor flag set to true.
				UserDetails userDetails = (UserDetails) adapterView
						.getItemAtPosition(position);

				Intent nextScreen = new Intent(MyRequestBloodActivity.this,
						DonorDetailActivity.class);

				nextScreen.putExtra("userdetails", userDetails);

				nextScreen.putExtra("isdonor", true);

				startActivity(nextScreen);

			}

		});

		// Both names must be non-null here. When both are empty, "Unknown" goes into displayName1
		// and displayName keeps its layout text.
		if (usrDetails.getFirstName().length() > 0
				|| usrDetails.getLastName().length() > 0) {

			displayName.setText(usrDetails.getFirstName() + "  "
					+ usrDetails.getLastName());

		} else {

			displayName1.setText("Unknown");
		}

		contactNo.setText(usrDetails.getPhone());

		// Email is the only field checked for null; a null or empty email shows "N/A".
		if (usrDetails.getEmail() != null && usrDetails.getEmail().length() > 0) {
			emailId.setText(usrDetails.getEmail());

		} else {

			emailId.setText("N/A");
		}

		bloodGroup.setText(usrDetails.getBlood_group());
		patient_details.setText(usrDetails.getPatient_name());
		bloodtype.setText(usrDetails.getBlood_req_type());
		hospital_loc.setText(usrDetails.getHospital_loc());
		description.setText(usrDetails.getDescription());

		// The profile image string must be non-null. A blank value keeps the layout's image;
		// otherwise Picasso loads it and uses the default picture both as placeholder and on
		// error.
		if (usrDetails.getProfileImage().trim().length() > 0) {

			Picasso.with(MyRequestBloodActivity.this)
					.load(usrDetails.getProfileImage())
					.placeholder(R.drawable.defaultprofile)
					.error(R.drawable.defaultprofile).into(imagedefault);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.action_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		// The up arrow enabled in onCreate only finishes this activity, which returns the user to
		// the previous screen.
		case android.R.id.home:
			
			finish();
			
			result = true;
			
			break;

		default:
			
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

}
