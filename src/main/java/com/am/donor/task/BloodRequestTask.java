/*
 * Sends a blood request to the server in a background task. The constructor gathers the request
 * fields, and doInBackground posts them as a UTF-8 multipart form. The form also includes a GMT
 * timestamp and the requester's name, built from the first_name and last_name stored in the
 * Donor_pref preferences. While the request runs, a non-cancelable progress dialog is shown. Only
 * a status of "1" makes the task tell the fragment through onRequestComplete(true, ""). Every
 * other outcome shows the same network-error toast. Arguments passed to execute are ignored.
 */
package com.am.donor.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.am.donor.Fragment.BloodRequestFragment;
import com.am.donor.http.HttpConnect;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodRequestTask extends AsyncTask<String, Void, Boolean> {

	private Activity activity;
	private ProgressDialog progressDialog;
	/**
	 * These are the Donor_pref preferences that supply the requester's stored first and last name.
	 */
	SharedPreferences sharedpreferences;
	String user_id, patient_name, bloodGrp, bloodType,
	           hospital_loc,city, phoneNo, description, relation,
	           no_of_bottle,bloodRequiredtime;
	BloodRequestFragment bloodRequestFragment;
    
	/**
	 * Each task has its own formatter. doInBackground sets its time zone before formatting.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
/**
 * The no_to_bottle argument is stored in no_of_bottle and sent as the no_of_bottle part. The
 * preferences are opened here because the activity is available.
 */
public BloodRequestTask(BloodRequestFragment bloodRequestFragment,Activity activity, String user_id,
			String patient_name, String bloodGrp, String bloodType,
			String hospital_loc, String city, String phoneNo,String description,
			String relation, String no_to_bottle,String bloodRequiredtime) {
		this.bloodRequestFragment=bloodRequestFragment;
		this.activity=activity;
		this.user_id = user_id;
		this.patient_name = patient_name;
		this.bloodGrp = bloodGrp;
		this.bloodType = bloodType;
		this.hospital_loc = hospital_loc;
		this.city=city;
		this.phoneNo = phoneNo;
		this.description = description;
		this.relation = relation;
		this.no_of_bottle = no_to_bottle;
		this.bloodRequiredtime=bloodRequiredtime;
		this.sharedpreferences = activity.getSharedPreferences(
				"Donor_pref", Context.MODE_PRIVATE);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(activity, null,
				"Please wait...");
		// The user cannot dismiss the dialog while the request is in flight; onPostExecute closes
		// it.
		progressDialog.setCancelable(false);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			Date d = new Date();
			// TimeZone.getTimeZone falls back to GMT for IDs it does not recognize, so the stamp
			// is in GMT either way, formatted as yyyy-MM-dd HH:mm:ss.
			dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
			String times = dateFormat.format(d);
			
			MultipartEntity mp = new MultipartEntity();
			mp.addPart("patient_name", new StringBody(patient_name,
					"text/plain", Charset.forName("UTF-8")));
			mp.addPart("user_id", new StringBody(user_id, "text/plain",
					Charset.forName("UTF-8")));
			mp.addPart("blood_group", new StringBody(bloodGrp, "text/plain",
					Charset.forName("UTF-8")));
			mp.addPart("blood_type", new StringBody(bloodType, "text/plain",
					Charset.forName("UTF-8")));
			mp.addPart("phone_no", new StringBody(phoneNo, "text/plain",
					Charset.forName("UTF-8")));
			mp.addPart("description", new StringBody(description, "text/plain",
					Charset.forName("UTF-8")));
			mp.addPart("hospital_loc", new StringBody(hospital_loc, "text/plain",
					Charset.forName("UTF-8")));
			mp.addPart("req_city", new StringBody(city, "text/plain",
					Charset.forName("UTF-8")));
			mp.addPart("relation", new StringBody(relation, "text/plain",
					Charset.forName("UTF-8")));
			mp.addPart("no_of_bottle",
					new StringBody(no_of_bottle, "text/plain",
							Charset.forName("UTF-8")));
			
			// Setting the value for getting the name of user for context into
			// blood request
			String name =sharedpreferences.getString("first_name", "")+" "
					+ sharedpreferences.getString("last_name", " ");
			// Each missing name part falls back to its default. For example, with neither name
			// stored, "" + " " + " " gives a name of two spaces.
			mp.addPart("name", new StringBody(name, "text/plain",
					Charset.forName("UTF-8")));
			mp.addPart("time_stamp", new StringBody(times, "text/plain",
					Charset.forName("UTF-8")));
			// Adding timing for required blood
			mp.addPart("within", new StringBody(bloodRequiredtime, "text/plain",
					Charset.forName("UTF-8")));
			String response = new HttpConnect(
					"http://203.0.113.10/blood_request.php").sendByPOST(mp);
			// A null response goes to the final return false.
			if (response != null) {
				JSONObject responseObject = new JSONObject(response);
				if (!responseObject.has("status")) {
					return false;
				}
				// A missing status and any status other than "1" both return false. A server
				// rejection therefore shows the same toast as a network failure.
				if (responseObject.getString("status").equalsIgnoreCase("1"))
					return true;
				else
					return false;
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
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		if (result) {
			// instanceof is false for null, so this also guards against a missing fragment. The
			// fragment gets no call on failure.
			if(bloodRequestFragment instanceof BloodRequestFragment)
			bloodRequestFragment.onRequestComplete(true, "");
		} 
		else
			Toast.makeText(activity, "Network error try again later", Toast.LENGTH_SHORT).show();
	}
}
