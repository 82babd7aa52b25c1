/*
 * Confirms a phone number by posting the user id and the SMS code the user typed, behind a
 * progress dialog that cannot be cancelled. A reply with status "1" counts as success: the dialog
 * closes, the home screen opens with a slide transition, and this activity finishes. Any other
 * outcome shows a retry toast and leaves the activity open, so the user can enter another code.
 */
package com.am.donor.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.Toast;

import com.am.donor.R;
import com.am.donor.activity.HomeScreenActivity;
import com.am.donor.dialog.SweetAlertDialog;
import com.am.donor.http.HttpConnect;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifiedSmsTask extends AsyncTask<String, Void, Boolean>{

	private Activity activity;
	String user_id, code;
	String url = "http://203.0.113.10/verified_phone.php";
	SweetAlertDialog pDialog;
	
	public VerifiedSmsTask(Activity activity, String userId, String code) {
		this.activity = activity;
		this.user_id = userId;
		this.code = code;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new SweetAlertDialog(activity,
				SweetAlertDialog.PROGRESS_TYPE);
		pDialog.getProgressHelper().setBarColor(Color.parseColor("#DD6B55"));
		pDialog.setTitleText("Loading");
		// Because the dialog is not cancellable, the back key cannot dismiss it while the request
		// is running.
		pDialog.setCancelable(false);
		pDialog.show();
	}	
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// pDialog is assigned in onPreExecute, which always runs before this method.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		if (result) {
			Toast.makeText(activity, "Verification Completed!", Toast.LENGTH_SHORT).show();
			Intent nextScreen = new Intent(activity, HomeScreenActivity.class);

			activity.startActivity(nextScreen);
			activity.overridePendingTransition(R.anim.right_to_left, R.anim.stable);
			// Finishing removes the verification screen from the back stack, so pressing back on
			// the home screen does not return to it.
			activity.finish();

		} else {
			Toast.makeText(activity, "Invalid Code.Please Try Again", Toast.LENGTH_SHORT).show();

		}
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		try {
			MultipartEntity mp = new MultipartEntity();
			mp.addPart("userId", new StringBody(user_id, "text/plain", Charset.forName("UTF-8")));
			mp.addPart("smsToken", new StringBody(code, "text/plain", Charset.forName("UTF-8")));
			HttpConnect connect = new HttpConnect(url);
			String res = connect.sendByPOST(mp);
			// A null reply, a missing status, a status other than "1", or either caught exception
			// all give false, and each of these shows the same "Invalid Code" toast.
			if (res != null) {
				JSONObject json = new JSONObject(res);
				if (json.has("status")) {
					if (json.getString("status").equalsIgnoreCase("1")) {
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

}
