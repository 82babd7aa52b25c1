/*
 * Sends edited profile fields for the stored user id to the server. When the server accepts them,
 * it writes the same edited values into the "Donor_pref" preferences. onPreExecute shows a dialog.
 * doInBackground posts the form and checks the JSON status. onPostExecute dismisses the dialog,
 * tells an EditProfileActivity the update is done and shows a toast.
 */
package com.am.donor.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.am.donor.activity.EditProfileActivity;
import com.am.donor.http.HttpConnect;
import com.am.donor.model.UserDetails;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileTask extends AsyncTask<String, Void, Boolean> {
	private ProgressDialog progressDialog;
	private Activity activity;
	UserDetails userDetails;
	SharedPreferences sharedpreferences;

	public UpdateProfileTask(Activity activity, UserDetails userDetails) {
		this.activity = activity;
		this.userDetails = userDetails;
		sharedpreferences = activity.getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Unlike the other tasks, this dialog is left cancelable, so the user can close it before
		// the request ends.
		progressDialog = ProgressDialog.show(activity, null, "Please wait...");
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			MultipartEntity mp = new MultipartEntity();
			// The id comes from the preferences rather than from UserDetails. With no stored id,
			// an empty string is sent.
			mp.addPart("user_id", new StringBody(sharedpreferences.getString("user_id", ""), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("first_name", new StringBody(userDetails.getFirstName(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("last_name", new StringBody(userDetails.getLastName(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("email", new StringBody(userDetails.getEmail(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("phone", new StringBody(userDetails.getPhone(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("city", new StringBody(userDetails.getCity(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("last_donation_date", new StringBody(userDetails.getLastDonationDate(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("blood_type", new StringBody(userDetails.getBlood_group(), "text/plain", Charset.forName("UTF-8")));
			mp.addPart("user_type", new StringBody(userDetails.getUserType(), "text/plain", Charset.forName("UTF-8")));
			String response = new HttpConnect("http://203.0.113.10/update_profile.php").sendByPOST(mp);
			// Only a JSON reply with status "1" counts as success. Anything else returns false and
			// leaves the preferences as they were.
			if (response != null) {
				JSONObject responseObject = new JSONObject(response);

				if (responseObject.has("status")) {
					if (responseObject.getString("status").equalsIgnoreCase("1")) {
						// The stored values are the ones just sent, not values read back from the
						// reply, so the preferences match what the user entered.
						SharedPreferences.Editor e = sharedpreferences.edit();
						e.putString("first_name", userDetails.getFirstName());
						e.putString("last_name", userDetails.getLastName());
						e.putString("phone", userDetails.getPhone());
						e.putString("email", userDetails.getEmail());
						e.putString("user_type", userDetails.getUserType());
						e.putString("city", userDetails.getCity());
						e.putString("blood_type", userDetails.getBlood_group());
						e.putString("last_donation_date", userDetails.getLastDonationDate());
						e.commit();
						return true;
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (result) {
			// Only an EditProfileActivity gets the onUpdateDone callback. The success toast shows
			// for any activity.
			if (activity instanceof EditProfileActivity) {
				((EditProfileActivity)activity).onUpdateDone(true);
			}
			Toast.makeText(activity, "User Details Updated ",Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "Some internal Error occur",Toast.LENGTH_SHORT).show();
		}
	}
}
