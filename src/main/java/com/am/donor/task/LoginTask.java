/*
 * Logs the user in by posting email, password, the social flag and token, the auth type and the
 * GCM token as a UTF-8 multipart form. When login_status is "1", every field present in the detail
 * object is copied into the Donor_pref preferences and the task returns true. On success,
 * onPostExecute calls SignInActivity.loginComplete or MainActivity.authCheck(true). When the
 * server rejects the login, MainActivity gets authCheck(false), SignInActivity gets
 * authCheck(false) for social logins, and other cases show an authentication toast. Any other
 * failure shows "Server failed to respond". The names saved here are what BloodRequestTask later
 * reads to label a request.
 */
package com.am.donor.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.am.donor.activity.MainActivity;
import com.am.donor.activity.SignInActivity;
import com.am.donor.http.HttpConnect;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Void, Boolean> {

	Activity activity;
	SharedPreferences sharedpreferences;
	/**
	 * isSocail must not be null if the login is rejected, because onPostExecute calls
	 * equalsIgnoreCase on it.
	 */
	String email, pass,isSocail,social_token,authType,GCMToken;
	private ProgressDialog progressDialog;
	/**
	 * This flag is true only when the server answered with a login_status other than "1". It lets
	 * onPostExecute tell a rejection apart from a failure.
	 */
	boolean isExistError;

	public LoginTask(Activity activity, String email, String pass,String isSocail,String social_token,String authType,String GCMToken) {
		this.activity = activity;
		this.email = email;
		this.pass = pass;
		this.isSocail=isSocail;
		this.social_token=social_token;
		this.authType=authType;
		this.GCMToken=GCMToken;
		sharedpreferences = activity.getSharedPreferences("Donor_pref",Context.MODE_PRIVATE);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// If the activity is finishing, no dialog is shown and progressDialog stays null, which
		// onPostExecute checks for.
		if (!activity.isFinishing()) {
			progressDialog = ProgressDialog.show(activity, null,
					"Authenticating Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			MultipartEntity mp = new MultipartEntity();
			mp.addPart("email", new StringBody(this.email, "text/plain",Charset.forName("UTF-8")));
			mp.addPart("password", new StringBody(this.pass, "text/plain",Charset.forName("UTF-8")));
			mp.addPart("is_social", new StringBody(this.isSocail, "text/plain",Charset.forName("UTF-8")));
			mp.addPart("social_token", new StringBody(this.social_token, "text/plain",Charset.forName("UTF-8")));
			mp.addPart("auth_type", new StringBody(this.authType, "text/plain",Charset.forName("UTF-8")));
			mp.addPart("GCM_Token", new StringBody(this.GCMToken, "text/plain",Charset.forName("UTF-8")));

			String response = new HttpConnect("http://203.0.113.10/login.php").sendByPOST(mp);

			// A null response skips straight to return false with isExistError unset, so the user
			// sees "Server failed to respond".
			if (response != null) {
				JSONObject responseObject = new JSONObject(response);
				// If login_status is missing, getString throws JSONException. The exception is
				// caught, the task returns false with isExistError still false, and the
				// server-failure toast appears.
				if (responseObject.getString("login_status").equalsIgnoreCase("1")) {
					// A success reply must also contain a detail object. Otherwise the same
					// JSONException path is taken.
					JSONObject Juser = responseObject.getJSONObject("detail");
					SharedPreferences.Editor e = sharedpreferences.edit();
					// Each key is written only if detail contains it. The editor changes only what
					// is put, so a key absent from detail keeps whatever value was stored before.
					if (Juser.has("user_id"))

						e.putString("user_id",
								Juser.getString("user_id"));
					if (Juser.has("first_name"))
						e.putString("first_name",
								Juser.getString("first_name"));
					if (Juser.has("last_name"))
						e.putString("last_name",
								Juser.getString("last_name"));
					if (Juser.has("phone"))
						e.putString("phone",
								Juser.getString("phone"));
					if (Juser.has("email"))
						e.putString("email",
								Juser.getString("email"));
					if (Juser.has("user_type"))
						e.putString("user_type",
								Juser.getString("user_type"));
					if (Juser.has("city"))
						e.putString("city",
								Juser.getString("city"));
					if (Juser.has("blood_type"))
						e.putString("blood_type",
								Juser.getString("blood_type"));
					if (Juser.has("last_donation_date"))
						e.putString("last_donation_date",
								Juser.getString("last_donation_date"));
					if (Juser.has("allergy"))
						e.putString("allergy",
								Juser.getString("allergy"));
					if (Juser.has("allergy_dec"))
						e.putString("allergy_dec",
								Juser.getString("allergy_dec"));
					if (Juser.has("profile_image"))
						e.putString("profile_image",
								Juser.getString("profile_image"));
					if (Juser.has("auth_type"))
						e.putString("auth_type",
								Juser.getString("auth_type"));
					if (Juser.has("latitude"))
						e.putString("latitude",
								Juser.getString("latitude"));
					if (Juser.has("longitude"))
						e.putString("longitude",
								Juser.getString("longitude"));
					if (Juser.has("qr_code"))
						e.putString("qr_code",
								Juser.getString("qr_code"));
					if (Juser.has("is_admin"))
						e.putString("is_admin",
								Juser.getString("is_admin"));
					if (Juser.has("blood_verified"))
						e.putString("blood_verified",
								Juser.getString("blood_verified"));
					if (Juser.has("id_verified"))
						e.putString("id_verified",
								Juser.getString("id_verified"));
					if (Juser.has("email_verified"))
						e.putString("email_verified",
								Juser.getString("email_verified"));
					if (Juser.has("phone_verified"))
						e.putString("phone_verified",
								Juser.getString("phone_verified"));
					if (Juser.has("blood_proof"))
						e.putString("blood_proof",
								Juser.getString("blood_proof"));
					if (Juser.has("id_proof_url"))
						e.putString("id_proof_url",
								Juser.getString("id_proof_url"));
					// These flags are sent as strings and stored as ints. The server's set_email
					// field is saved under the key set_mail.
					if (Juser.has("set_notification"))
						e.putInt("set_notification",
								Integer.parseInt(Juser
										.getString("set_notification")));
					if (Juser.has("set_email"))
						e.putInt("set_mail",
								Integer.parseInt(Juser
										.getString("set_email")));
					if (Juser.has("set_sms"))
						e.putInt("set_sms",
								Integer.parseInt(Juser.getString("set_sms")));
					// commit writes synchronously, so the preferences are saved before
					// onPostExecute notifies the activity.
					e.commit();
					return true;
				}
				else //login rejected by server
				{	isExistError=true;
					return false;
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
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		if (result)
		{
			// For an activity that is neither SignInActivity nor MainActivity, a successful login
			// updates the preferences but calls nothing.
			if(activity instanceof  SignInActivity)
			{	
				((SignInActivity) activity).loginComplete();
			}
			else if(activity instanceof MainActivity)
			{				
				 	((MainActivity) activity).authCheck(true);
			}
		} 
		else
		{
			if(isExistError)
			{
				if(activity instanceof  MainActivity)
				{
					((MainActivity) activity).authCheck(false);
				}
				else if(activity instanceof SignInActivity)
				{
					// A rejected social login ("1") is handed back to SignInActivity through
					// authCheck(false). A rejected password login only shows a toast.
					if(this.isSocail.equalsIgnoreCase("1"))
					{
						((SignInActivity) activity).authCheck(false);
					}
					else
					 Toast.makeText(activity, "Authentication Error", Toast.LENGTH_SHORT).show();
					
				}
				else
				{
					Toast.makeText(activity, "Authentication Error", Toast.LENGTH_SHORT).show();
				}
			}
			else
			Toast.makeText(activity, "Server failed to respond", Toast.LENGTH_SHORT).show();
		}
	}
}
