/*
 * Checks the user's email and phone with the server in a background task and reports the outcome
 * to the activity that started it. Before the request runs, a progress dialog is shown.
 * doInBackground posts email, phone and isPhoneAuth as a UTF-8 multipart form and records any
 * server error message in fields. onPostExecute then closes the dialog and calls isAuthSuccess on
 * a SignUpActivity or MoreDetailActivity. Any other result shows a toast.
 */
package com.am.donor.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.am.donor.activity.MoreDetailActivity;
import com.am.donor.activity.SignUpActivity;
import com.am.donor.http.HttpConnect;
import com.am.donor.model.UserDetails;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthCheckTask extends AsyncTask<String, Void, Boolean> {

	private Activity activity;
	private ProgressDialog progressDialog;
	UserDetails userDetails;
	/**
	 * isError and ErrorMessage are set in doInBackground and read in onPostExecute, which
	 * AsyncTask always runs afterwards.
	 */
	boolean isError=false;
	String ErrorMessage="";

	public AuthCheckTask(Activity activity, UserDetails userDetails) {
		this.activity = activity;
		this.userDetails = userDetails;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// If the activity is finishing, no dialog is shown and progressDialog stays null, which is
		// why onPostExecute checks it for null.
		if (!activity.isFinishing()) {
			progressDialog = ProgressDialog.show(activity, null,
					"Please wait...");
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			MultipartEntity mp = new MultipartEntity();
			mp.addPart("email", new StringBody(userDetails.getEmail(),
					"text/plain", Charset.forName("UTF-8")));
			mp.addPart("phone", new StringBody(userDetails.getPhone(),
					"text/plain", Charset.forName("UTF-8")));
			mp.addPart("isPhoneAuth", new StringBody(
					userDetails.getIsPhoneAuth(), "text/plain",
					Charset.forName("UTF-8")));

			String response = new HttpConnect(
					"http://203.0.113.10/auth_check.php").sendByPOST(mp);

			// A null response falls through to the final return false.
			if (response != null) {
				JSONObject responseObject = new JSONObject(response);
				// A reply without status counts as a failure and leads to the generic toast.
				if (!responseObject.has("status")) {
					return false;
				}
				// Status "1" means the check passed and leaves isError false.
				if (responseObject.getString("status").equalsIgnoreCase("1"))
				{
					return true;
				}
				else
				{
					// Any other status keeps the server's message and still returns true. The
					// activity then gets isAuthSuccess(false, message) instead of the toast.
					isError=true;
					ErrorMessage=responseObject.getString("message");
				}
				return true;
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
		
		if(progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
		
		// false comes only from a null response, a missing status, or a caught exception. For an
		// activity of any other type, a true result triggers no callback.
		if (result)
		{
			if(activity instanceof SignUpActivity)
			{
				if(isError)
				{
					((SignUpActivity) activity).isAuthSuccess(false,ErrorMessage);
				}
				else
				{
					((SignUpActivity) activity).isAuthSuccess(true,"No Message");
				}
			}
			else if(activity instanceof MoreDetailActivity)
			{
				if(isError)
            	{
					((MoreDetailActivity) activity).isAuthSuccess(false,ErrorMessage);
            	}
            	else
            	{	
            		((MoreDetailActivity) activity).isAuthSuccess(true,"No Message");
            	}
			}
		}
		else
		{
			Toast.makeText(activity, "Some internal Error occur", Toast.LENGTH_SHORT).show();
		}			
	}
}
