/*
 * Asks the server to resend a mail for one user id, off the UI thread. onPreExecute shows a
 * non-cancelable progress dialog. doInBackground posts the id as a multipart form and reads the
 * status and message from the JSON reply. onPostExecute dismisses the dialog and shows the message
 * in a toast. The message field is the only state carried from the background step to the UI step.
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

public class ResendMailTask extends AsyncTask<String, Void, Boolean> {
	private Activity activity;
	String user_id;
	String url = "http://203.0.113.10/resend_mail.php";
	String message;
	String failure = "Could not send the mail. Please try again";
	SweetAlertDialog pDialog;

	public ResendMailTask(Activity activity, String userId) {
		this.activity = activity;
		this.user_id = userId;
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
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			MultipartEntity mp = new MultipartEntity();
			mp.addPart("userId", new StringBody(user_id, "text/plain", Charset.forName("UTF-8")));
			// Set before the request so a null reply or a JSON error leaves the failure text for
			// the toast.
			message = failure;
			HttpConnect connect = new HttpConnect(url);
			String res = connect.sendByPOST(mp);
			if (res != null) {
				JSONObject json = new JSONObject(res);
				// A reply without a message key keeps the failure text, even when its status is 1.
				message = json.optString("message", failure);
				// Only a status of "1", in any case, counts as success; e.g. "0" or a missing
				// status gives false.
				return json.optString("status").equalsIgnoreCase("1");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

}
