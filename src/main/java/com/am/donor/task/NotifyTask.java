/*
 * Sends a notification request for one user to the server as a multipart form and reports the
 * result on the calling screen. The constructor takes every form value. onPreExecute shows a
 * blocking dialog. doInBackground stamps the current time, posts the form and reads the JSON
 * status. onPostExecute dismisses the dialog, calls back a recipient or donor detail screen and
 * updates the shared UserDetails. The error field carries the server's status 2 from the
 * background step to the UI step.
 */
package com.am.donor.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.am.donor.R;
import com.am.donor.activity.DonorDetailActivity;
import com.am.donor.activity.RecipientDetailActivity;
import com.am.donor.http.HttpConnect;
import com.am.donor.model.UserDetails;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyTask extends AsyncTask<String, Void, Boolean> {
	private ProgressDialog progressDialog;
	private Activity activity;
	String user_id, message;
	String from_user_id;
	String type;
	String request_id="0";
	/**
	 * Stays 0 for status "1". It is set to 2 only when the server answers status "2", which still
	 * counts as success.
	 */
	int error=0;
	UserDetails userDetails;
	public NotifyTask(Activity activity, String user_id, String message,String from_user_id,String type,String request_id,UserDetails userDetails) {
		this.activity = activity;
		this.user_id = user_id;
		this.message = message;
		this.from_user_id=from_user_id;
		this.type=type;
		this.request_id=request_id;
		
		this.userDetails = userDetails;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
		// dismisses it.
		progressDialog = ProgressDialog.show(activity, null, "Please wait...");
		progressDialog.setCancelable(false);
	}
	/**
	 * Every call shares this formatter. doInBackground sets its zone to GMT before formatting, so
	 * the stamp reads year-month-day hour:minute:second in GMT and not in the device zone.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Override
	protected Boolean doInBackground(String... params) {
		try {
			Date d=new Date();
			dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
			String times=dateFormat.format(d);
			String response;
			MultipartEntity mp = new MultipartEntity();
			mp.addPart("user_id", new StringBody(user_id, "text/plain", Charset.forName("UTF-8")));
			
			mp.addPart("from_user_id", new StringBody(from_user_id, "text/plain", Charset.forName("UTF-8")));
			mp.addPart("type", new StringBody(type, "text/plain", Charset.forName("UTF-8")));
			
			mp.addPart("time_stamp", new StringBody(times, "text/plain", Charset.forName("UTF-8")));
			
			mp.addPart("message", new StringBody(message, "text/plain", Charset.forName("UTF-8")));
			mp.addPart("request_id", new StringBody(request_id, "text/plain", Charset.forName("UTF-8")));
			
			 response = new HttpConnect("http://203.0.113.10/send_push_notification.php").sendByPOST(mp);
			
			// A null response, a missing status key or any status other than "1" or "2" falls
			// through to false and the generic error toast.
			if (response != null) {
				JSONObject responseObject = new JSONObject(response);
				if (responseObject.has("status")) {
					if (responseObject.getString("status").equalsIgnoreCase("1")) {
						return true;
					}
					else if(responseObject.getString("status").equalsIgnoreCase("2"))
					{
						error=2;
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
			// Type "3" skips the screen callbacks and the UserDetails change and only shows a
			// rejection toast.
			if(!type.equalsIgnoreCase("3"))
			{
			if (activity instanceof RecipientDetailActivity) {
				((RecipientDetailActivity)activity).requestSent(error);
			}
			else if (activity instanceof DonorDetailActivity) {
				((DonorDetailActivity)activity).requestSent(error);
			}
			
			// Example: status "2" gives error 2, so requestSent(2) runs, isAccept becomes "2" and
			// the long toast shows. Status "1" leaves error 0, so requestSent(0) runs and isAccept
			// becomes "1".
			if(error==0)
			{
				Toast.makeText(activity, "Please check your mail for further process.", Toast.LENGTH_SHORT).show();
			userDetails.setIsAccept("1");
			}
			else if(error==2)
			{
				userDetails.setIsAccept("2");
				Toast.makeText(activity,activity.getString(R.string.already_working_with_text_message), Toast.LENGTH_LONG).show();
			}}
			else
			{
				Toast.makeText(activity, "Rejected", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, "Some internal error occur",Toast.LENGTH_SHORT).show();
		}
	}
}
