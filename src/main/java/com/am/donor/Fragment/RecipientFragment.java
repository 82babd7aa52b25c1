/*
 * Shows a list of blood recipients fetched from the server and opens a detail screen for the one
 * the user taps. The adapter wraps the fragment's own list. onResume and swipe-to-refresh both
 * start a UserListTask that reports back through onRequestComplete. That callback parses the JSON
 * "list" array into UserDetails objects, replaces the list contents in place, refreshes the
 * adapter, and then clears both progress indicators. onCreateView must have run before any fetch,
 * because the fetch reads user_id from the preferences set up there.
 */
package com.am.donor.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.am.donor.R;
import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.activity.RecipientDetailActivity;
import com.am.donor.adapter.UserAdapter;
import com.am.donor.event.OnRequestComplete;
import com.am.donor.model.UserDetails;
import com.am.donor.progress.ProgressHUD;
import com.am.donor.task.UserListTask;
import com.am.donor.view.WaveSwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRequestComplete so UserListTask can hand its result back to this fragment.
 */
public class RecipientFragment extends Fragment implements OnRequestComplete{
	
	ListView recipient_list;
	SharedPreferences sharedpreferences;
    UserAdapter userAdapter;
    /**
     * Shared with the adapter by reference, so it is emptied and refilled in place and never
     * reassigned.
     */
    ArrayList<UserDetails> list = new ArrayList<UserDetails>();
    ProgressHUD mProgressHUD;
	WaveSwipeRefreshLayout mWaveSwipeRefreshLayout;
	static boolean isFirst = true;
    	@Override
		public void onActivityCreated(Bundle savedInstanceState) {
				super.onActivityCreated(savedInstanceState);
		}
		@Override
		public void onResume() {
			super.onResume();
			HomeScreenActivity.ab.setTitle("Recipient List");
			// A new dialog is shown only when none is already visible, so fast resumes do not
			// stack dialogs.
			if (mProgressHUD == null || !mProgressHUD.isShowing())
				mProgressHUD = ProgressHUD.show(getActivity(),
						"Please wait...", true, false, null);
			// Fetches again on every resume, which keeps the list current after returning from the
			// detail screen. The preferences field is already set because onCreateView runs before
			// onResume.
			new UserListTask(this, "http://203.0.113.10/recipient_details.php",sharedpreferences
					.getString("user_id", "0")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container,
									 Bundle savedInstanceState) {
				View rootView = inflater.inflate(R.layout.fragment_recipient, container, false);
				sharedpreferences =  getActivity().getSharedPreferences("Donor_pref",
						Context.MODE_PRIVATE);
				recipient_list =(ListView) rootView.findViewById(R.id.recipient_list);
				userAdapter = new UserAdapter(getActivity(), list,false);
				recipient_list.setAdapter(userAdapter);
				mWaveSwipeRefreshLayout = (WaveSwipeRefreshLayout) rootView.findViewById(R.id.main_swipe);
				mWaveSwipeRefreshLayout.setColorSchemeColors(Color.WHITE, Color.WHITE,
						Color.WHITE, Color.WHITE, Color.WHITE);
				mWaveSwipeRefreshLayout.setWaveColor(Color.RED);
				mWaveSwipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {

						// A swipe refresh shows no dialog; the layout's own indicator is stopped
						// in onRequestComplete.
						new UserListTask(RecipientFragment.this, "http://203.0.113.10/recipient_details.php",sharedpreferences
								.getString("user_id", "0")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
				recipient_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
						// Records this fragment's class name in a static field on
						// HomeScreenActivity before leaving for the detail screen.
						HomeScreenActivity.lastFragmentName=RecipientFragment.class.getName();
						UserDetails userDetails = (UserDetails) parent.getItemAtPosition(pos);
						Intent nextScreen = new Intent(getActivity(),RecipientDetailActivity.class);
						// Passes the whole object as an extra, which compiles only because
						// UserDetails is Serializable or Parcelable; "isdonor" false marks the
						// entry as a recipient.
						nextScreen.putExtra("userdetails", userDetails);
						nextScreen.putExtra("isdonor",false);
						startActivity(nextScreen);
					}
				});
		return rootView;
	}

	@Override
	public void onRequestComplete(boolean isError, String responeData) {
		if(!isError){
			try {
				ArrayList<UserDetails> userLists = new ArrayList<UserDetails>();
				// A missing "list" key or malformed JSON throws JSONException, which skips the
				// update and leaves the old list showing.
				JSONObject jUserobj = new JSONObject(responeData);
				JSONArray jArray = jUserobj.getJSONArray("list");
				for (int i = 0;i < jArray.length(); i++){
					JSONObject juser=jArray.getJSONObject(i);
					UserDetails userDetails = new UserDetails();
					// Each field is copied only when its key is present, so absent keys leave that
					// UserDetails field at its default. Note that the JSON key "allergy_dec" feeds
					// setAllergyDesc.
					if(juser.has("user_id")){
						userDetails.setUser_id(juser.getString("user_id"));
					}
					if(juser.has("first_name")){
						userDetails.setFirstName(juser.getString("first_name"));
					}
					if(juser.has("last_name")){
						userDetails.setLastName(juser.getString("last_name"));
					}
					if(juser.has("phone")){
						userDetails.setPhone(juser.getString("phone"));
					}
					if(juser.has("email")){
						userDetails.setEmail(juser.getString("email"));
					}
					if(juser.has("user_type")){
						userDetails.setUserType(juser.getString("user_type"));
					}
					if(juser.has("city")){
						userDetails.setCity(juser.getString("city"));
					}
					if(juser.has("blood_type")){
						userDetails.setBloodGroup(juser.getString("blood_type"));
					}
					if(juser.has("last_donation_date")){
						userDetails.setLastDonationDate(juser.getString("last_donation_date"));
					}
					if(juser.has("allergy")){
						userDetails.setAllery(juser.getString("allergy"));
					}
					if(juser.has("allergy_dec")){
						userDetails.setAllergyDesc(juser.getString("allergy_dec"));
					}
					if(juser.has("profile_image")){
						userDetails.setProfileImage(juser.getString("profile_image"));
					}
					if(juser.has("latitude")){
						userDetails.setLatitude(juser.getString("latitude"));
					}
					if(juser.has("longitude")){
						userDetails.setLongitude(juser.getString("longitude"));
					}
					if(juser.has("miles")){
						userDetails.setMiles(juser.getString("miles"));
					}
					if(juser.has("blood_group")){
						userDetails.setBlood_group(juser.getString("blood_group"));
					}
					if(juser.has("patient_name")){
						userDetails.setPatient_name(juser.getString("patient_name"));
					}
					if(juser.has("blood_req_type")){
						userDetails.setBlood_req_type(juser.getString("blood_req_type"));
					}
					if(juser.has("phone_no")){
						userDetails.setPhone_no(juser.getString("phone_no"));
					}
					if(juser.has("description")){
						userDetails.setDescription(juser.getString("description"));
					}
					if(juser.has("hospital_loc")){
						userDetails.setHospital_loc(juser.getString("hospital_loc"));
					}
					if(juser.has("req_city")){
						userDetails.setReq_city(juser.getString("req_city"));

					}
					if(juser.has("qr_code")){
						userDetails.setQRURl(juser.getString("qr_code"));

					}
					if(juser.has("blood_proof")){
						userDetails.setBloodProofUrl(juser.getString("blood_proof"));

					}if(juser.has("request_id")){
						userDetails.setRequestId(juser.getString("request_id"));

					}

					if(juser.has("no_of_bottle")){
						userDetails.setNoOfBottle(juser.getString("no_of_bottle"));

					}
					if(juser.has("within_hours")){
						userDetails.setWithInHours(juser.getString("within_hours"));

					}
					if(juser.has("is_accepted")){
						userDetails.setIsAccept(juser.getString("is_accepted"));

					}

					userLists.add(userDetails);
				}

				if(userLists!=null) {
					// The shared list is swapped only after the whole array has parsed, so a
					// failure partway through never leaves the adapter with half the entries.
					list.clear();
					list.addAll(userLists);
					userAdapter.notifyDataSetChanged();
				}

			} catch (JSONException e) {
				e.printStackTrace();
           	 }
			}
		// Runs after success, server error and parse failure alike, so the dialog is always
		// dismissed once the task reports back.
		if (mProgressHUD != null && mProgressHUD.isShowing()) {
			mProgressHUD.dismiss();
		}
		// The null check covers a callback that arrives before onCreateView has set the layout.
		if(mWaveSwipeRefreshLayout!=null)
			mWaveSwipeRefreshLayout.setRefreshing(false);
		}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}


	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
		if (menu != null) {
			// Turns the filter action on for this screen; ProfileFragment hides it.
			menu.findItem(R.id.action_filter).setVisible(true);
			menu.findItem(R.id.action_notification).setVisible(false);
		}
    }

	}
