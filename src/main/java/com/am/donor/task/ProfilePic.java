/*
 * Uploads a prepared multipart form to the given URL. On success it stores the returned file name
 * in the "Donor_pref" preferences, under a key chosen by select. onPreExecute shows a blocking
 * upload dialog. doInBackground posts the form and parses its nested "response" object.
 * onPostExecute dismisses the dialog and shows a toast only when the upload failed.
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

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePic extends AsyncTask<Object, Void, Boolean> {
	private static final String DEBUG_TAG = "GUP APP";
	private MultipartEntity postContainer;
	Context callingActivity;
	Activity doneInterface;
	
	SharedPreferences sharedpreferences;
	int select;
	String loggedInUserId,profilePic;
	int error;
	String status, errorMsg;
	private String Url="";
	private ProgressDialog progressDialog;
	public ProfilePic(MultipartEntity reqEntity, String url, String filename, String user_id,Activity done,int select) {
		postContainer = reqEntity;
		this.Url = url;
		profilePic = filename;
		loggedInUserId = user_id;
		doneInterface = done;
		this.select=select;
		sharedpreferences = done.getSharedPreferences("Donor_pref", Context.MODE_PRIVATE);
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		// execute must get at least two arguments, and the second must be an EditProfileActivity.
		// This cast sits outside the try, so any other argument throws instead of returning false.
		callingActivity = (EditProfileActivity) params[1];
		try {
			String response = HttpConnect.postRegistrationDetails(Url, postContainer);
			JSONObject loginResponse = new JSONObject(response).getJSONObject("response");
			status = loginResponse.getString("status");
			// The reply must hold both status and error. A missing error key throws JSONException,
			// and the upload counts as failed even with status "1".
			errorMsg = loginResponse.getString("error");
			if (status.equals("1")) {
				error = 0;
				// select 1, 2 and 3 store the profile picture, blood proof and id proof names. Any
				// other value succeeds without storing anything.
				if(select==1)
				{
					String pic_name = loginResponse.getString("profile_pic");
					sharedpreferences.edit().putString("profile_image", pic_name).commit();
				}
				else if(select==2)
				{
					String pic_name = loginResponse.getString("blood_proof");
					sharedpreferences.edit().putString("blood_proof", pic_name).commit();
				}
				else if(select==3)
				{
					String pic_name = loginResponse.getString("id_proof_url");
					sharedpreferences.edit().putString("id_proof_url", pic_name).commit();
				}
			} else {
				error = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = 1;
		} catch (Exception e) {
			e.printStackTrace();
			error = 1;
		}
		// Every failure path sets error to 1, so the result is true only after a status "1" reply
		// has been fully handled.
		return error == 0;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Neither the back key nor a touch outside closes this dialog; only onPostExecute does.
		progressDialog = ProgressDialog.show(doneInterface, null, "Uploading Please wait...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (!result)
		{
			Toast.makeText(doneInterface, "Getting some Error. Please Try again Later", Toast.LENGTH_SHORT).show();
		}
	}
}
