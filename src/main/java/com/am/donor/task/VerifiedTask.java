/*
 * Marks a user's blood group or identity document as verified by posting only the user id to one
 * of two endpoints, chosen by a constructor flag. A progress dialog covers the request. A reply
 * with status "1" shows a success toast, and anything else shows a connectivity toast. In both
 * cases the launching activity is then finished.
 */
package com.am.donor.task;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.Toast;

import com.am.donor.dialog.SweetAlertDialog;
import com.am.donor.http.HttpConnect;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifiedTask extends AsyncTask<String, Void, Boolean> {
	boolean isBloodVerify = false;
	private Activity activity;
	String user_id;
	/**
	 * This initial value is always overwritten in the constructor, so the flag alone decides the
	 * endpoint.
	 */
	String url = "http://203.0.113.10/verified_blood.php";
	SweetAlertDialog pDialog;

	public VerifiedTask(Activity activity, String userId, boolean isBloodverify) {
		this.activity = activity;
		this.user_id = userId;
		this.isBloodVerify = isBloodverify;
		// true selects the blood verification endpoint, and false selects the identity one.
		if (isBloodVerify) {
			url = "http://203.0.113.10/verified_blood.php";
		} else {
			url = "http://203.0.113.10/verified_id.php";
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.getProgressHelper().setBarColor(Color.parseColor("#DD6B55"));
		pDialog.setTitleText("Loading");
		pDialog.setCancelable(false);
		pDialog.show();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		if (result) {
			Toast.makeText(activity, "Verified Done", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "Some Connectivity Issue", Toast.LENGTH_SHORT).show();

		}
		// The activity finishes whether or not verification succeeded, so either way the user goes
		// back to the previous screen.
		if (activity != null) {
			activity.finish();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			MultipartEntity mp = new MultipartEntity();
			mp.addPart("userId", new StringBody(user_id, "text/plain", Charset.forName("UTF-8")));
			HttpConnect connect = new HttpConnect(url);
			String res = connect.sendByPOST(mp);
			// Success requires a non-null reply whose status is "1". A missing status, any other
			// value, or a caught exception gives false.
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
